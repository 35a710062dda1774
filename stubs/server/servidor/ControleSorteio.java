// Controller "ControleSorteio" of the replacement web server (stubs/server, see Servidor): the
// coupons of the prize draws (the numbers taken, buying numbers with coins, a VIP's numbers and
// draws). It stands for the real server's draw controller (c=ControleSorteio).
package servidor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControleSorteio {

	/** ids= a prize: the numbers already taken and the highest number there is. */
	public static JSONObject carregarCuponsIndisponiveis(Pedido p) throws JSONException {
		JSONObject s = p.buscar("sorteios", "id", p.param("ids"));
		if (s == null)
			return Pedido.erro("Prêmio não encontrado!");
		JSONArray cupons = s.getJSONArray("cupons"), tomados = new JSONArray();
		for (int i = 0; i < cupons.length(); i++)
			tomados.put(cupons.getJSONObject(i).getInt("numero"));
		return Pedido.ok().put("cuponsIndisponiveis", tomados).put("limiteCupom", s.getInt("limiteCupom"));
	}

	/** POST idSorteio and numCupons[]: the logged VIP buys those numbers, each for the prize's
	 *  valorInvestido in coins, while its registration is open. */
	public static JSONObject participarSorteio(Pedido p) throws JSONException {
		JSONObject vip = p.vip(), s = p.buscar("sorteios", "id", p.param("idSorteio"));
		if (s == null)
			return Pedido.erro("Prêmio não encontrado!");
		if (p.epoca(s.getDouble("inicioInscricaoDias")) > Site.agora() || p.epoca(s.getDouble("fimInscricaoDias")) <= Site.agora())
			return Pedido.erro("As inscrições deste prêmio não estão abertas!");
		if (p.lista("numCupons").isEmpty())
			return Pedido.erro("Escolha ao menos um número!");
		JSONArray cupons = s.getJSONArray("cupons"), novos = new JSONArray();
		for (String n : p.lista("numCupons")) {
			int numero = Integer.parseInt(n);
			if (numero < 1 || numero > s.getInt("limiteCupom") || Pedido.contem(novos, numero))
				return Pedido.erro("O número " + numero + " não é válido!");
			for (int i = 0; i < cupons.length(); i++)
				if (cupons.getJSONObject(i).getInt("numero") == numero)
					return Pedido.erro("O número " + numero + " já foi escolhido por outro VIP!");
			novos.put(numero);
		}
		int custo = novos.length() * s.getInt("valorInvestido");
		if (vip.getInt("pontos") < custo)
			return Pedido.erro("Você não tem moedas suficientes! São necessárias " + custo + " moedas.");
		ControlePontos.movimento(p, vip, (novos.length() == 1 ? "Cupom" : novos.length() + " cupons") + " do sorteio " + s.getString("titulo"), -custo);
		for (int i = 0; i < novos.length(); i++)
			cupons.put(new JSONObject().put("numero", novos.getInt(i)).put("idVip", vip.getInt("id")));
		return Pedido.ok();
	}

	/** ids= a prize: the logged VIP's numbers in it. */
	public static JSONObject meusNumerosCupons(Pedido p) throws JSONException {
		JSONObject vip = p.vip(), s = p.buscar("sorteios", "id", p.param("ids"));
		if (s == null)
			return Pedido.erro("Prêmio não encontrado!");
		JSONArray cupons = s.getJSONArray("cupons"), numeros = new JSONArray();
		for (int i = 0; i < cupons.length(); i++)
			if (cupons.getJSONObject(i).getInt("idVip") == vip.getInt("id"))
				numeros.put(new JSONObject().put("numero", cupons.getJSONObject(i).getInt("numero")));
		return Pedido.ok().put("numeros", numeros);
	}

	/** The prizes the logged VIP holds coupons of, with how many; success false when none. */
	public static JSONObject meusSorteiosDetalhes(Pedido p) throws JSONException {
		JSONObject vip = p.vip();
		JSONArray sorteios = p.tabela("sorteios"), meus = new JSONArray();
		for (int i = 0; i < sorteios.length(); i++) {
			JSONObject s = sorteios.getJSONObject(i);
			int qtd = 0;
			for (int j = 0; j < s.getJSONArray("cupons").length(); j++)
				if (s.getJSONArray("cupons").getJSONObject(j).getInt("idVip") == vip.getInt("id"))
					qtd++;
			if (qtd > 0)
				meus.put(new JSONObject().put("id", String.valueOf(s.getInt("id"))).put("nome", s.getString("titulo"))
						.put("momento", "Sorteio em " + Site.data(p, s.getDouble("fimInscricaoDias"))).put("imagem", p.url(s.get("imagem"))).put("cupom", qtd));
		}
		return meus.length() == 0 ? Pedido.erro("Você ainda não tem cupons.") : Pedido.ok().put("meusSorteios", meus);
	}
}
