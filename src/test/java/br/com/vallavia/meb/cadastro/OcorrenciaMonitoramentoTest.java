package br.com.vallavia.meb.cadastro;

import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import br.com.vallavia.meb.model.Monitoramento;
import br.com.vallavia.meb.model.Ocorrencia;
import br.com.vallavia.meb.model.TipoMonitoramento;
import br.com.vallavia.meb.model.TipoOcorrencia;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.repository.MonitoramentoRepository;
import br.com.vallavia.meb.repository.OcorrenciaRepository;
import br.com.vallavia.meb.repository.TipoMonitoramentoRepository;
import br.com.vallavia.meb.repository.TipoOcorrenciaRepository;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Checks occurrences and monitoring records together with their types. Each flow saves a type,
 * finds it by title, saves a record for a newly created driver, and reads that record back from
 * the repository to check the values the server fills in. It then checks the list and edit pages
 * and deletes the record. Two more tests post incomplete forms and expect the form view back with
 * field errors.
 */
public class OcorrenciaMonitoramentoTest extends CadastroTest {

	@Autowired
	private TipoOcorrenciaRepository tipoOcorrenciaRepository;

	@Autowired
	private OcorrenciaRepository ocorrenciaRepository;

	@Autowired
	private TipoMonitoramentoRepository tipoMonitoramentoRepository;

	@Autowired
	private MonitoramentoRepository monitoramentoRepository;

	@Test
	public void ocorrenciaSalvaComDataHoraAvisaFretistaSemEmailEApareceNaLista() throws Exception {
		postar("/tipoocorrencia", "titulo", "Avaria").andExpect(model().attribute("mensagem", "Cadastro salvo com sucesso!"));
		listaMostra("/tipoocorrencia/consultar", "Avaria");
		// The type's id is needed for the next form, so it is found by title after the save.
		TipoOcorrencia tipo = tipoOcorrenciaRepository.findAll().stream().filter(t -> "Avaria".equals(t.getTitulo())).findFirst().get();
		Usuario ana = fretista("Ana Fretista");

		// The expected message contains "FRETISTA SEM EMAIL" instead of the plain success text,
		// for the driver created just above.
		postar("/ocorrencia", "titulo", "Pneu furado", "descricao", "Na BR-101", "tipoOcorrencia", tipo.getOid().toString(),
				"fretista", ana.getOid().toString())
				.andExpect(model().attribute("mensagem", containsString("FRETISTA SEM EMAIL")));
		Ocorrencia o = ocorrenciaRepository.findAll().stream().filter(x -> "Pneu furado".equals(x.getTitulo())).findFirst().get();
		// No date is posted, so a non-null datahora shows the server set it.
		assertNotNull(o.getDatahora());
		listaMostra("/ocorrencia/consultar", "Pneu furado", "Avaria", "Ana Fretista", "Na BR-101");
		listaMostra("/ocorrencia/editar/" + o.getOid(), "Pneu furado", "Na BR-101");

		// Deleting answers 204 with no body.
		mvc.perform(delete("/ocorrencia/deletar/" + o.getOid()).with(admin()).with(csrf())).andExpect(status().isNoContent());
		naoEncontrado("/ocorrencia");
		naoEncontrado("/tipoocorrencia");
	}

	@Test
	public void ocorrenciaSemFretistaVoltaAoFormulario() throws Exception {
		// A form with only an empty title must fail on title, driver and type together.
		postar("/ocorrencia", "titulo", "").andExpect(view().name("ocorrencia/CadastroOcorrencia"))
				.andExpect(model().attributeHasFieldErrors("ocorrencia", "titulo", "fretista", "tipoOcorrencia"));
		postar("/tipoocorrencia", "titulo", "").andExpect(model().attributeHasFieldErrors("tipoOcorrencia", "titulo"));
	}

	@Test
	public void monitoramentoGuardaQuemRegistrouEApareceNaLista() throws Exception {
		postar("/tipomonitoramento", "descricao", "Parada longa").andExpect(model().attribute("mensagem", "Cadastro salvo com sucesso!"));
		listaMostra("/tipomonitoramento/consultar", "Parada longa");
		// The monitoring type is matched on descricao, its only posted field.
		TipoMonitoramento tipo = tipoMonitoramentoRepository.findAll().stream().filter(t -> "Parada longa".equals(t.getDescricao())).findFirst().get();
		Usuario bia = fretista("Bia Fretista");

		// The success text here ends with a period, not "!", and must match exactly.
		postar("/monitoramento", "fretista", bia.getOid().toString(), "tipoMonitoramento", tipo.getOid().toString(),
				"justificativa", "Almoco").andExpect(model().attribute("mensagem", "Cadastro salvo com sucesso."));
		Monitoramento m = monitoramentoRepository.findAll().stream().filter(x -> "Almoco".equals(x.getJustificativa())).findFirst().get();
		// The form posts no creator, so usuarioCriador must come from the logged-in administrator.
		assertEquals("Administrador", m.getUsuarioCriador().getNome());
		assertNotNull(m.getDataRegistro());
		listaMostra("/monitoramento/consultar", "Bia Fretista", "Parada longa", "Almoco", "Administrador");
		listaMostra("/monitoramento/editar/" + m.getOid(), "Almoco");

		mvc.perform(delete("/monitoramento/deletar/" + m.getOid()).with(admin()).with(csrf())).andExpect(status().isNoContent());
		naoEncontrado("/monitoramento");
		naoEncontrado("/tipomonitoramento");
	}

	@Test
	public void monitoramentoInvalidoVoltaAoFormularioSemSalvar() throws Exception {
		// Counting before and after proves the rejected post stored nothing.
		long antes = monitoramentoRepository.count();
		postar("/monitoramento", "justificativa", "sem fretista")
				.andExpect(view().name("monitoramento/CadastroMonitoramento"))
				.andExpect(model().attributeHasFieldErrors("monitoramento", "fretista", "tipoMonitoramento"));
		assertTrue(monitoramentoRepository.count() == antes);
		// An empty descricao is the error case for monitoring types.
		postar("/tipomonitoramento", "descricao", "").andExpect(model().attributeHasFieldErrors("tipoMonitoramento", "descricao"));
	}
}
