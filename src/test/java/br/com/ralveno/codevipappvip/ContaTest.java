package br.com.ralveno.codevipappvip;

import static br.com.ralveno.codevipappvip.Apoio.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account jobs: Login, Cadastro, CadastrarCode, CompletarCadastro, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ContaTest {

	@Before
	public void servidor() {
		iniciarServidor();
	}

	@Test
	public void loginAbreATelaPrincipal() {
		OfertasPremios principal = logar("ana@email.test", "ana123");
		assertNotNull(principal);
	}
}
