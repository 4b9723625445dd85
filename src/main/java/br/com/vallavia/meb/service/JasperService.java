/*
 * Produces PDF reports from JRXML templates on the classpath. A caller first stores parameters
 * with addParams on its own thread, then calls exportarPDF. That call compiles the template once
 * per code and keeps it in a shared map, fills it over the injected JDBC connection with a copy of
 * that thread's parameters, and clears them afterwards. An unknown code raises
 * IllegalArgumentException, and a JasperReports failure is wrapped in IllegalStateException.
 */
package br.com.vallavia.meb.service;

import java.io.InputStream;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

// Gera os relatorios em PDF: src/main/resources/relatorios/{code}.jrxml,
// preenchidos pela conexao de JasperConfig com os parametros adicionados
@Service
public class JasperService {

	private static final String JASPER_DIRETORIO = "/relatorios/";

	private static final String JASPER_EXTENSAO = ".jrxml";

	// relatorios ja compilados, por codigo
	private final Map<String, JasperReport> relatorios = new ConcurrentHashMap<>();

	// parametros de cada requisicao, na sua propria thread (o servico e unico)
	private final ThreadLocal<Map<String, Object>> params = ThreadLocal.withInitial(HashMap::new);

	@Autowired
	private Connection connection;

	public void addParams(String key, Object value) {
		this.params.get().put(key, value);
	}

	public byte[] exportarPDF(String code) {
		try {
			// The filler receives its own copy of the map, so the remove in finally cannot change
			// what it reads.
			JasperPrint print = JasperFillManager.fillReport(compilar(code), new HashMap<>(params.get()), connection);
			return JasperExportManager.exportReportToPdf(print);
		} catch (JRException e) {
			throw new IllegalStateException("Erro ao gerar o relatorio " + code, e);
		} finally {
			// This runs on success and on failure alike, so parameters from one call never carry
			// over to the next request served by the same pooled thread.
			params.remove();
		}
	}

	private JasperReport compilar(String code) throws JRException {
		JasperReport relatorio = relatorios.get(code);
		if (relatorio == null) {
			// For code "x" the resource is /relatorios/x.jrxml, and getResourceAsStream gives null
			// when it does not exist.
			InputStream jrxml = getClass().getResourceAsStream(JASPER_DIRETORIO + code + JASPER_EXTENSAO);
			if (jrxml == null) {
				throw new IllegalArgumentException("Relatorio inexistente: " + code);
			}
			relatorio = JasperCompileManager.compileReport(jrxml);
			relatorios.put(code, relatorio);
		}
		return relatorio;
	}
}
