/*
 * Registers an attendance type and then allocates a new driver to a new branch with that type. It
 * checks the bound dates and times and how the list and edit pages render them. A second test
 * checks the field errors for near-empty forms. Posting forms, checking page text and creating
 * drivers all go through the CadastroTest helpers.
 */
package br.com.vallavia.meb.cadastro;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import br.com.vallavia.meb.model.Alocacao;
import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.TipoAtendimento;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.repository.AlocacaoRepository;
import br.com.vallavia.meb.repository.TipoAtendimentoRepository;

import java.time.LocalDate;
import java.time.LocalTime;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class AtendimentoAlocacaoTest extends CadastroTest {

	@Autowired
	private TipoAtendimentoRepository tipoRepository;

	@Autowired
	private AlocacaoRepository alocacaoRepository;

	@Test
	public void alocacaoComDatasEHorariosApareceNaListaENaEdicao() throws Exception {
		postar("/tipoatendimento", "titulo", "Dedicado").andExpect(model().attribute("mensagem", "Cadastro salvo com sucesso!"));
		listaMostra("/tipoatendimento/consultar", "Dedicado");
		// The type's oid is generated, so it is found by title. get() fails the test if the POST
		// did not save it.
		TipoAtendimento tipo = tipoRepository.findAll().stream().filter(t -> "Dedicado".equals(t.getTitulo())).findFirst().get();
		// Also checks the JSON 404 for an unknown attendance type.
		naoEncontrado("/tipoatendimento");

		// The branch is saved straight through the repository, with entity 1 as its managing
		// entity, instead of through a form.
		EntidadeJuridica filial = new EntidadeJuridica();
		filial.setNome("Filial Norte");
		filial.setEntidadeGestora(entidadeRepository.findOne(1L));
		filial = entidadeRepository.saveAndFlush(filial);
		Usuario caio = fretista("Caio Fretista");

		// Form values arrive as strings, with dataInicio as dd/MM/yyyy and times as HH:mm. The
		// assertions below check what they were bound to.
		postar("/alocacao", "entidade", filial.getOid().toString(), "fretista", caio.getOid().toString(),
				"tipoAtendimento", tipo.getOid().toString(), "dataInicio", "01/02/2027", "cargaHoraria", "8",
				"intervalo", "1", "segunda", "true", "iniSegunda", "08:00", "fimSegunda", "17:30")
				.andExpect(model().attribute("mensagem", "Alocação efetuada."));
		// Picks the allocation by driver, since this driver was created in this test and has no
		// other allocation.
		Alocacao a = alocacaoRepository.findAll().stream().filter(x -> x.getFretista().getOid().equals(caio.getOid())).findFirst().get();
		assertEquals(LocalDate.of(2027, 2, 1), a.getDataInicio());
		assertEquals(LocalTime.of(17, 30), a.getFimSegunda());
		listaMostra("/alocacao/consultar", "Filial Norte", "Caio Fretista", "Dedicado", "01/02/2027");
		// The edit page must show the stored values formatted back as dd/MM/yyyy and HH:mm.
		listaMostra("/alocacao/editar/" + a.getOid(), "01/02/2027", "08:00");
	}

	@Test
	public void alocacaoSemEntidadeVoltaComOsErros() throws Exception {
		// With only dataInicio sent, entidade, fretista and tipoAtendimento each get a field error
		// and the form view is returned.
		postar("/alocacao", "dataInicio", "01/02/2027").andExpect(view().name("alocacao/AlocacaoFretista"))
				.andExpect(model().attributeHasFieldErrors("alocacao", "entidade", "fretista", "tipoAtendimento"));
		// An empty title is rejected for the attendance type as well.
		postar("/tipoatendimento", "titulo", "").andExpect(model().attributeHasFieldErrors("tipoAtendimento", "titulo"));
	}
}
