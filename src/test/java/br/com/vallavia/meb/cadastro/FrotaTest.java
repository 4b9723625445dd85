package br.com.vallavia.meb.cadastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import br.com.vallavia.meb.model.TipoVeiculo;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.model.Veiculo;
import br.com.vallavia.meb.repository.TipoVeiculoRepository;
import br.com.vallavia.meb.repository.VeiculoRepository;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

/**
 * Covers vehicle types and vehicles: form posts followed by the list and edit pages, validation
 * errors that send the form back, and the JSON update and delete endpoints. Records are read back
 * through the repositories so stored values are checked, not just the rendered HTML.
 */
public class FrotaTest extends CadastroTest {

	@Autowired
	private TipoVeiculoRepository tipoRepository;

	@Autowired
	private VeiculoRepository veiculoRepository;

	@Test
	public void tipoEVeiculoSalvosAparecemNaListaENaEdicao() throws Exception {
		postar("/tipoveiculo", "titulo", "Moto").andExpect(model().attribute("mensagem", "Cadastro salvo com sucesso!"));
		listaMostra("/tipoveiculo/consultar", "Moto");
		// The type's id is only known after saving, so it is found by title among all stored
		// types.
		TipoVeiculo tipo = tipoRepository.findAll().stream().filter(t -> "Moto".equals(t.getTitulo())).findFirst().get();
		Usuario joao = fretista("Joao Fretista");

		// The vehicle links the type and the driver by id, and sets bau and a fractional tanque so
		// that both bindings are checked.
		postar("/veiculo", "titulo", "Moto do Joao", "placa", "ABC1234", "tipoVeiculo", tipo.getOid().toString(),
				"fretista", joao.getOid().toString(), "bau", "true", "tanque", "12.5")
				.andExpect(model().attribute("mensagem", "Cadastro salvo com sucesso!"));
		listaMostra("/veiculo/consultar", "Moto do Joao", "ABC1234", "Joao Fretista");

		Veiculo v = veiculoRepository.findAll().stream().filter(x -> "ABC1234".equals(x.getPlaca())).findFirst().get();
		assertTrue(v.isBau());
		// Compared with a 0.001 tolerance because tanque is read as a floating-point value.
		assertEquals(12.5, v.getTanque(), 0.001);
		listaMostra("/veiculo/editar/" + v.getOid(), "Moto do Joao", "Joao Fretista");
	}

	@Test
	public void formularioSemTituloVoltaComOsErros() throws Exception {
		postar("/tipoveiculo", "titulo", "")
				.andExpect(view().name("tipo_veiculo/CadastroTipoVeiculo"))
				.andExpect(model().attributeHasFieldErrors("tipoVeiculo", "titulo"));
		// A vehicle without titulo or tipoVeiculo still answers 200 with its form view, and the
		// model must keep the tipos and usuarios lists the form is rendered with again.
		postar("/veiculo", "titulo", "", "placa", "XYZ9999")
				.andExpect(status().isOk())
				.andExpect(view().name("veiculo/CadastroVeiculo"))
				.andExpect(model().attributeHasFieldErrors("veiculo", "titulo", "tipoVeiculo"))
				.andExpect(model().attributeExists("tipos", "usuarios"));
	}

	@Test
	public void jsonAtualizaExcluiEDa404ParaIdInexistente() throws Exception {
		TipoVeiculo tipo = new TipoVeiculo();
		tipo.setTitulo("Carro");
		// saveAndFlush writes each row at once, so it has an id before the requests use it.
		tipo = tipoRepository.saveAndFlush(tipo);
		Veiculo v = new Veiculo();
		v.setTitulo("Fiat");
		v.setTipoVeiculo(tipo);
		v = veiculoRepository.saveAndFlush(v);

		// The PUT body is JSON, and the type is referenced by its oid alone.
		mvc.perform(put("/veiculo/atualizar/" + v.getOid()).with(admin()).with(csrf()).contentType(MediaType.APPLICATION_JSON)
				.content("{\"titulo\":\"Fiat Uno\",\"placa\":\"UNO0001\",\"diesel\":true,\"tipoVeiculo\":{\"oid\":" + tipo.getOid() + "}}"))
				.andExpect(status().isOk());
		assertEquals("UNO0001", veiculoRepository.findOne(v.getOid()).getPlaca());

		// The vehicle is deleted before the type it references; both deletes answer 204.
		mvc.perform(delete("/veiculo/deletar/" + v.getOid()).with(admin()).with(csrf())).andExpect(status().isNoContent());
		assertNull(veiculoRepository.findOne(v.getOid()));
		mvc.perform(delete("/tipoveiculo/deletar/" + tipo.getOid()).with(admin()).with(csrf())).andExpect(status().isNoContent());

		naoEncontrado("/veiculo");
		naoEncontrado("/tipoveiculo");
		// An id that does not exist must give 404 rather than 204.
		mvc.perform(delete("/veiculo/deletar/999999").with(admin()).with(csrf())).andExpect(status().isNotFound());
	}
}
