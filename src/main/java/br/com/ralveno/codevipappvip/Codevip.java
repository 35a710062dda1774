/*
 * Holds app-wide state that lives as long as the process and is shared by the app's screens: the
 * login answer, partner and notification lists, saved views, connection and app-state flags, and
 * the fields of a post being composed. Most members are plain getters, setters or public fields
 * with no checks. The lists are returned directly, so callers edit the stored list itself.
 */
package br.com.ralveno.codevipappvip;

import android.app.Application;
import android.util.Log;
import android.view.View;

import br.com.ralveno.util.PessoaMarcada;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Codevip extends Application {
	
	private JSONObject objLogin;
	
	/**
	 * Null until setListParceiros is called, so getListParceiros returns null before that.
	 */
	private ArrayList<String>listParceiros;
	
	private View vi = null;
	public boolean manipularImagem;
	
	
	
	public JSONObject getObjLogin() {
		return objLogin;
	}

	public void setObjLogin(JSONObject objLogin) {
		this.objLogin = objLogin;
	}


	private long tempoCronometro;
	
	public ArrayList<String> getListParceiros() {
		return listParceiros;
	}

	public void setListParceiros(ArrayList<String> listParceiros) {
		this.listParceiros = listParceiros;
	}

	public View getVi() {
		return vi;
	}

	public void setVi(View vi) {
		this.vi = vi;
	}

	public View getvPerfilVip() {
		return vPerfilVip;
	}

	public void setvPerfilVip(View vPerfilVip) {
		this.vPerfilVip = vPerfilVip;
	}

	private View vPerfilVip = null;
	
	public boolean getConectado() {
		return conectado;
	}

	public void setConectado(boolean conectado) {
		this.conectado = conectado;
	}

	private boolean conectado = false;

	public boolean getNotificacaoApp() {
		return notificacaoApp;
	}

	public void setNotificacaoApp(boolean notificacaoApp) {
		this.notificacaoApp = notificacaoApp;
	}

	private boolean notificacaoApp = false;

	public String getEstadoApp() {
		return estadoApp;
	}

	public void setEstadoApp(String estadoApp) {
		this.estadoApp = estadoApp;
	}

	public ArrayList<String> getIdsMostrouNotif() {
		return idsMostrouNotif;
	}

	/**
	 * No duplicate check, so adding the same id twice stores it twice.
	 */
	public void addIdsMostrouNotif(String idMostrouNotif) {
		idsMostrouNotif.add(idMostrouNotif);
	}

	public ArrayList<String> getListNotificacoes() {
		return listNotificacoes;
	}

	public void addListNotificacoes(String msgNotificacao) {
		listNotificacoes.add(msgNotificacao);
	}
	
	/**
	 * Swaps in a new list rather than clearing the old one, so a list obtained earlier from
	 * getListNotificacoes keeps its old entries.
	 */
	public void resetListNotificacoes() {
		listNotificacoes = new ArrayList<String>();
	}

	/**
	 * Starts as onStop until a caller sets another state.
	 */
	private String estadoApp = "onStop";
	private ArrayList<String> idsMostrouNotif = new ArrayList<String>();
	private ArrayList<String> listNotificacoes = new ArrayList<String>();
	
	public boolean ePull = true;
	public boolean criarPost = false;
	public long getTempoCronometro() {
		return tempoCronometro;
	}

	public void setTempoCronometro(long tempoCronometro) {
		this.tempoCronometro = tempoCronometro;
	}

	/**
	 * These two lists stay null until a caller assigns them, unlike listPessoas, which starts
	 * empty.
	 */
	public List<String> listEmpresasMarcacao;		
	public List<String> listNomesEmpresasMarcacao;
	public List<PessoaMarcada> listPessoas = new ArrayList<PessoaMarcada>();
	public String tipoPost;
	public String textoPost;
	public String caminhoImagemPost = "";
	public int rotacoesImagem = 0;
	
	public String idCidade;
	
	private String nomeImagem;

	public String getNomeImagem() {
		// Logs the current value at info level on each read, null included.
		Log.i("teste", "getNomeImagem: "+nomeImagem);
		return nomeImagem;
	}

	public void setNomeImagem(String nomeImagem) {
		this.nomeImagem = nomeImagem;
	}

	public boolean compartilharFacebook;
	public String tokenFacebook;
}
