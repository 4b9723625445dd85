// SUBSTITUTO LOCAL dos serviços remotos que o MEB chama e que não se alcançam daqui:
//  - o web service "mobile" (produtos, atendentes, atendimentos e clientes do sistema legado),
//    em meb.ws.mobile.url e meb.ws.entregas.url (application.properties);
//  - a API de notificações push aos fretistas, em meb.notificacao.url.
// Um só servidor, sem bibliotecas: java stubs/ServicosRemotos.java [porta]   (porta padrão 8090)
// Os dados vêm de stubs/servicos-remotos.tsv; as notificações recebidas ficam guardadas em memória
// e se listam com GET /api/webresources/notification/message.
//
//   GET  /mobile/produtos                      -> [{"cod_atividade","atividade"}]
//   GET  /mobile/atendentes                    -> [{"cod_atendente","nome"}]
//   GET  /mobile/atendimentos                  -> [{"cod_atendimento","descricao"}]
//   GET  /mobile/mebws/os/cliente-nome/{NOME}  -> clientes cuja razão contém NOME
//   GET  /mobile/clientecodigo/{CODIGO}        -> {"CGCCPF","RAZAO","ENDERECO","TELEFONE","COD_BAIRRO"}
//   POST /api/webresources/notification/message  (JSON) -> guarda a mensagem

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class ServicosRemotos {

	static final Map<String, String[]> CAMPOS = Map.of(
			"produto", new String[] { "cod_atividade", "atividade" },
			"atendente", new String[] { "cod_atendente", "nome" },
			"atendimento", new String[] { "cod_atendimento", "descricao" },
			"cliente", new String[] { "CODIGO", "RAZAO", "CGCCPF", "ENDERECO", "TELEFONE", "COD_BAIRRO" });

	static final List<String[]> linhas = new ArrayList<>();
	static final List<String> notificacoes = new CopyOnWriteArrayList<>();

	public static void main(String[] args) throws IOException {
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		Path dados = Path.of(System.getProperty("user.dir")).resolve("stubs/servicos-remotos.tsv");
		if (!Files.exists(dados))
			dados = Path.of("servicos-remotos.tsv");
		for (String linha : Files.readAllLines(dados, StandardCharsets.UTF_8))
			if (!linha.isBlank() && !linha.startsWith("#"))
				linhas.add(linha.split("\t"));

		HttpServer server = HttpServer.create(new InetSocketAddress(porta), 0);
		server.createContext("/", ServicosRemotos::atender);
		server.start();
		System.out.println("Servicos remotos substitutos em http://localhost:" + porta + "/ (dados: " + dados + ")");
	}

	static void atender(HttpExchange ex) throws IOException {
		String caminho = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
		try {
			if (caminho.equals("/api/webresources/notification/message")) {
				if (ex.getRequestMethod().equals("POST")) {
					String corpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
					notificacoes.add(corpo);
					System.out.println("Notificação recebida: " + corpo);
					responder(ex, 200, "{\"status\":\"OK\"}");
				} else {
					responder(ex, 200, "[" + String.join(",", notificacoes) + "]");
				}
			} else if (caminho.equals("/mobile/produtos")) {
				responder(ex, 200, lista("produto", null));
			} else if (caminho.equals("/mobile/atendentes")) {
				responder(ex, 200, lista("atendente", null));
			} else if (caminho.equals("/mobile/atendimentos")) {
				responder(ex, 200, lista("atendimento", null));
			} else if (caminho.startsWith("/mobile/mebws/os/cliente-nome/")) {
				String nome = ultimo(caminho).toUpperCase();
				responder(ex, 200, lista("cliente", l -> l[2].toUpperCase().contains(nome)));
			} else if (caminho.startsWith("/mobile/clientecodigo/")) {
				String codigo = ultimo(caminho);
				String[] cliente = linhas.stream().filter(l -> l[0].equals("cliente") && l[1].equalsIgnoreCase(codigo))
						.findFirst().orElse(null);
				if (cliente == null)
					responder(ex, 404, "{}");
				else
					responder(ex, 200, objeto(cliente));
			} else {
				responder(ex, 404, "{}");
			}
		} catch (RuntimeException e) {
			responder(ex, 500, "{\"erro\":\"" + e + "\"}");
		}
	}

	static String ultimo(String caminho) {
		return URLDecoder.decode(caminho.substring(caminho.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
	}

	static String lista(String tipo, java.util.function.Predicate<String[]> filtro) {
		return linhas.stream().filter(l -> l[0].equals(tipo)).filter(l -> filtro == null || filtro.test(l))
				.map(ServicosRemotos::objeto).collect(Collectors.joining(",", "[", "]"));
	}

	static String objeto(String[] linha) {
		String[] campos = CAMPOS.get(linha[0]);
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < campos.length; i++) {
			String valor = i + 1 < linha.length ? linha[i + 1] : "";
			json.append(i > 0 ? "," : "").append('"').append(campos[i]).append("\":\"")
					.append(valor.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return json.append('}').toString();
	}

	static void responder(HttpExchange ex, int status, String corpo) throws IOException {
		byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
