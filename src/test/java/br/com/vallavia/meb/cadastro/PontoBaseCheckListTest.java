package br.com.vallavia.meb.cadastro;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import br.com.vallavia.meb.model.CheckList;
import br.com.vallavia.meb.model.ItemCheckList;
import br.com.vallavia.meb.model.PontoBase;
import br.com.vallavia.meb.repository.PontoBaseRepository;
import br.com.vallavia.meb.service.CheckListService;
import br.com.vallavia.meb.service.ItemCheckListService;
import br.com.vallavia.meb.service.PontoBaseService;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Covers base points, checklist items and checklists: saving through the forms, listing, editing,
 * the map data built by the point service, and validation errors. Checklist items and checklists
 * are read back through their services and removed by the test itself.
 */
public class PontoBaseCheckListTest extends CadastroTest {

	@Autowired
	private PontoBaseRepository pontoRepository;

	@Autowired
	private PontoBaseService pontoService;

	@Autowired
	private ItemCheckListService itemService;

	@Autowired
	private CheckListService checkService;

	@Test
	public void pontoBaseSalvoApareceNaListaENoMapa() throws Exception {
		// status is sent as 1 and turns up as the fourth value of the point's row in the map data.
		postar("/pontobase", "titulo", "Base Recife", "latitude", "-8.05", "longitude", "-34.9", "status", "1")
				.andExpect(model().attribute("mensagem", "Cadastro salvo com sucesso!"));
		PontoBase p = pontoRepository.findAll().stream().filter(x -> "Base Recife".equals(x.getTitulo())).findFirst().get();
		listaMostra("/pontobase/consultar", "Base Recife", "-34.9");
		listaMostra("/pontobase/editar/" + p.getOid(), "Base Recife");
		// The map string holds a bracketed row per point with title, latitude, longitude and
		// status in that order, here ['Base Recife',-8.05,-34.9,1,...
		assertTrue(pontoService.obterMatrizPontosBase().contains("['Base Recife',-8.05,-34.9,1,"));

		// A non-numeric latitude and a missing longitude fail along with the empty title.
		postar("/pontobase", "titulo", "", "latitude", "x").andExpect(view().name("ponto_base/CadastroPontoBase"))
				.andExpect(model().attributeHasFieldErrors("pontoBase", "titulo", "latitude", "longitude"));
	}

	// Os repositórios JDBC gravam em conexão própria (fora da transação do teste): o teste apaga o que grava
	@Test
	public void itemEChecklistSalvosListadosEditadosEExcluidos() throws Exception {
		postar("/itemchecklist", "titulo", "Pneus calibrados").andExpect(model().attribute("mensagem", "Cadastro salvo com sucesso!"));
		// The new item's id is picked from listarTodos(1L) by title.
		ItemCheckList item = itemService.listarTodos(1L).stream().filter(i -> "Pneus calibrados".equals(i.getTitulo())).findFirst().get();
		// Everything after the item is saved runs inside try, so the finally block deletes the
		// item even when a check fails.
		try {
			listaMostra("/itemchecklist/consultar", "Pneus calibrados");
			// Posting the same oid with a new title edits the item rather than adding one.
			postar("/itemchecklist", "oid", item.getOid().toString(), "titulo", "Pneus e estepe calibrados");
			listaMostra("/itemchecklist/editar/" + item.getOid(), "Pneus e estepe calibrados");

			postar("/checklist", "fretista", "1", "item.oid", item.getOid().toString(), "informado", "true", "observacao", "Conferido")
					.andExpect(model().attribute("mensagem", "Cadastro salvo com sucesso!"));
			CheckList check = checkService.listarTodos(1L).stream().filter(c -> "Conferido".equals(c.getObservacao())).findFirst().get();
			// arquivo is never posted; "Via WEB" is the value a checklist saved through this form
			// must get.
			assertEquals("Via WEB", check.getArquivo());
			listaMostra("/checklist/consultar", "Conferido", "Pneus e estepe calibrados", "Administrador");

			// The edit posts only oid and observacao, yet the edit page must still show an option
			// selected.
			postar("/checklist", "oid", check.getOid().toString(), "observacao", "Conferido de novo");
			listaMostra("/checklist/editar/" + check.getOid(), "Conferido de novo", "selected");

			mvc.perform(delete("/checklist/deletar/" + check.getOid()).with(admin()).with(csrf())).andExpect(status().isNoContent());
			mvc.perform(get("/checklist/consultar").with(admin())).andExpect(content().string(not(containsString("Conferido de novo"))));
		} finally {
			// The checklist was already deleted in the try block before the item is removed here.
			mvc.perform(delete("/itemchecklist/deletar/" + item.getOid()).with(admin()).with(csrf())).andExpect(status().isNoContent());
		}
		mvc.perform(get("/itemchecklist/consultar").with(admin())).andExpect(content().string(not(containsString("Pneus e estepe"))));
	}

	@Test
	public void itemSemTituloVoltaComOsErros() throws Exception {
		// A title of a single space counts as empty.
		postar("/itemchecklist", "titulo", " ").andExpect(view().name("itemchecklist/cadastro"))
				.andExpect(model().attributeHasFieldErrors("itemCheckList", "titulo"));
	}
}
