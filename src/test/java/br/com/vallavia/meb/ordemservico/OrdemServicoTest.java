/*
 * Covers the service-order flow: saving and reading through OrdemServicoService, the step-by-step
 * wizard, the one-page form, dispatch, cancellation with balance refund, routing records
 * (tramitação) and the route map. @Before inserts a plan with surcharge 10 and balance checking,
 * two located entities, a service with base value 50 and a driver. osRegistrada saves a status 1
 * order for the first entity. Each test reads back the order it saved itself, because those saves
 * are not rolled back with the test.
 */
package br.com.vallavia.meb.ordemservico;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.vallavia.meb.MebTest;
import br.com.vallavia.meb.map.OrdemServicoMap;
import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.FormaPagamento;
import br.com.vallavia.meb.model.ItemAtendimento;
import br.com.vallavia.meb.model.OrdemServico;
import br.com.vallavia.meb.model.PlanoPagamento;
import br.com.vallavia.meb.model.ProdutoAtendimento;
import br.com.vallavia.meb.model.SituacaoOrdemServico;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.repository.OrdemServicoRepositoryImpl;
import br.com.vallavia.meb.service.OrdemServicoItemService;
import br.com.vallavia.meb.service.OrdemServicoService;

import java.time.LocalDateTime;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

// O fluxo clássico da OS. As gravações da OS usam conexões próprias (fora da transação do teste),
// por isso cada teste cria os seus clientes com nomes únicos e confere a OS que ele mesmo gravou.
public class OrdemServicoTest extends MebTest {

	@Autowired
	private JdbcTemplate jdbc;

	@Autowired
	private OrdemServicoService ordemService;

	@Autowired
	private OrdemServicoRepositoryImpl ordemRepository;

	@Autowired
	private OrdemServicoItemService itemService;

	/**
	 * These are set again before each test, so every test works on its own rows.
	 */
	private Long cliente, entrega, plano, servico, fretista;

	@Before
	public void cadastros() {
		// Both the wizard and the one-page form are expected to total 55.0 from the service's base
		// 50 under this plan, which fits a 10 percent surcharge.
		plano = jdbc.queryForObject("INSERT INTO meb_planopagamento (titulo, acrescimo, executora, criticasaldo) VALUES ('PLANO OS', 10, 1, true) RETURNING oid", Long.class);
		cliente = entidade("Cliente OS Teste");
		entrega = entidade("Destino OS Teste");
		servico = jdbc.queryForObject("INSERT INTO meb_servico (titulo, valorbase, ativo, automatico, produto, itematendimento, executora, tiposervico) "
				+ "VALUES ('Entrega OS Teste', 50, true, false, 1, 1, 1, 2) RETURNING oid", Long.class);
		fretista = jdbc.queryForObject("INSERT INTO meb_usuario (nome, login, matricula, telefone, ativo, entidade, perfil) "
				+ "VALUES ('Fretista OS Teste', 'fretista.os.teste', 55, '8198', true, 1, 4) RETURNING oid", Long.class);
	}

	private Long entidade(String nome) {
		// Both entities get coordinates -8.05 and -34.88, which the route test expects to see for
		// the destination.
		return jdbc.queryForObject("INSERT INTO meb_entidadejuridica (nome, razaosocial, tipoentidade, situacao, ramoatividade, areageografica, "
				+ "entidadegestora, plano, logradouro, latitude, longitude) VALUES (?, ?, 4, 1, 1, 1, 1, ?, 'Rua A', '-8.05', '-34.88') RETURNING oid",
				Long.class, nome, nome, plano);
	}

	// Uma OS registrada (status 1) do cliente, gravada como o formulário de uma página a grava
	private OrdemServico osRegistrada(Long executora) {
		OrdemServico os = new OrdemServico();
		// oid and oidPai are set to 0, as the form sends them for a new order.
		os.setOid(0L);
		os.setOidPai(0L);
		os.setExecutora(ref(executora));
		os.setClienteOS(ref(cliente));
		os.setClienteApanha(ref(cliente));
		os.setClienteEntrega(ref(entrega));
		os.setClientePagador(ref(cliente));
		PlanoPagamento p = new PlanoPagamento();
		p.setOid(plano);
		os.setPlano(p);
		FormaPagamento forma = new FormaPagamento();
		forma.setOid(0L);
		os.setForma(forma);
		os.setDataSolicitacao(LocalDateTime.now());
		os.setDataExecucao(LocalDateTime.now());
		os.setHoraPrevisaoAtendimento(LocalDateTime.now());
		// The scheduled time is a fixed value so the read-back can compare it exactly.
		os.setDataHoraAgendamento(LocalDateTime.of(2030, 1, 2, 3, 4, 5));
		os.setAgendada(true);
		Usuario usuario = new Usuario();
		usuario.setOid(1L);
		os.setSolicitante(usuario);
		os.setUsuario(usuario);
		ProdutoAtendimento produto = new ProdutoAtendimento();
		produto.setOid(1L);
		os.setProduto(produto);
		ItemAtendimento item = new ItemAtendimento();
		item.setOid(1L);
		os.setItem(item);
		// The 40.0 total is the amount the cancellation test expects to be credited back.
		os.setValorTotal(40.0);
		os.setStatus(new SituacaoOrdemServico(1L, null, null));
		os.setObservacao("obs registrada");
		os.setPrevisaoAtendimento(120L);
		os.setRetorno(false);
		// The saved order is returned so that callers can use the oid and numeroOS it was given.
		return ordemService.salvar(os);
	}

	private EntidadeJuridica ref(Long oid) {
		EntidadeJuridica e = new EntidadeJuridica();
		e.setOid(oid);
		return e;
	}

	@Test
	public void osSalvaGuardaOsCamposAoSerLida() {
		OrdemServico lida = ordemService.buscarPorId(osRegistrada(1L).getOid());
		// Both oid and numeroOS are assigned on save.
		assertTrue(lida.getOid() > 0 && lida.getNumeroOS() > 0);
		assertEquals(cliente, lida.getClienteOS().getOid());
		assertEquals(entrega, lida.getClienteEntrega().getOid());
		assertEquals(cliente, lida.getClientePagador().getOid());
		assertEquals(Long.valueOf(1), lida.getExecutora().getOid());
		assertEquals("REGISTRADA", lida.getStatus().getTitulo());
		assertEquals(plano, lida.getPlano().getOid());
		assertEquals(Long.valueOf(0), lida.getForma().getOid());
		assertEquals(Double.valueOf(40.0), lida.getValorTotal());
		assertEquals("obs registrada", lida.getObservacao());
		assertTrue(lida.isAgendada());
		assertEquals(LocalDateTime.of(2030, 1, 2, 3, 4, 5), lida.getDataHoraAgendamento());
		assertTrue(lida.getDataSolicitacao() != null);
	}

	@Test
	public void assistenteRegistraAOsEAPesquisaAEncontra() throws Exception {
		// Searching by name must link to step 2 for the client.
		mvc.perform(get("/ordemservico/pesquisar").param("nome", "Cliente OS").with(admin()))
				.andExpect(content().string(containsString("/ordemservico/passo2/" + cliente)));
		// Step 2 puts a new order in the model, and its oid is the codos carried through every
		// later step.
		OrdemServico os = (OrdemServico) mvc.perform(get("/ordemservico/passo2/" + cliente).with(admin()))
				.andExpect(status().isOk()).andReturn().getModelAndView().getModel().get("ordemservico");
		Long codos = os.getOid();
		mvc.perform(get("/ordemservico/pesquisar/apanha").param("codos", codos.toString()).param("nome", "Cliente OS").with(admin()))
				.andExpect(content().string(containsString("/ordemservico/passo3/" + cliente + "/" + codos)));
		mvc.perform(get("/ordemservico/passo3/" + cliente + "/" + codos).with(admin())).andExpect(status().isOk());
		// Step 4 with the destination entity makes it the delivery client, as checked after the
		// wizard.
		mvc.perform(get("/ordemservico/passo4/" + entrega + "/" + codos).with(admin())).andExpect(status().isOk());
		mvc.perform(get("/ordemservico/passo5/" + cliente + "/" + codos).with(admin())).andExpect(status().isOk());
		mvc.perform(get("/ordemservico/servico/" + servico + "/" + codos).with(admin()))
				.andExpect(content().string(containsString("Entrega OS Teste")));
		// Adding the service created one item, and its oid is needed for the details page and
		// post.
		Long item = itemService.findListByOS(codos).get(0).getOid();
		mvc.perform(get("/ordemservico/maisinfo/" + codos + "/" + item).with(admin()))
				.andExpect(content().string(containsString("Serviço: <span>Entrega OS Teste</span>")));
		mvc.perform(post("/ordemservico/salvardetalhes").param("ordemservico.oid", codos.toString())
				.param("ordemservicoitem.oid", item.toString()).param("ordemservicoitem.servico.oid", servico.toString())
				.param("ordemservicoitem.oque", "pacote").with(admin()).with(csrf())).andExpect(status().isOk());
		// The detail post stores the text in the item for this order and service.
		assertEquals("pacote", itemService.findOneByOS(codos, servico).getOque());
		mvc.perform(get("/ordemservico/salvarpagamento").param("ordemservico.oid", codos.toString())
				.param("ordemservico.plano.oid", plano.toString()).param("ordemservico.forma.oid", "0")
				.param("ordemservico.observacao", "pelo assistente").with(admin()))
				.andExpect(status().isOk());

		// Each remaining wizard and search page only has to render with status 200.
		for (String pagina : new String[] { "/cadastrar", "/passo6/" + codos + "/" + entrega, "/passo7/" + codos,
				"/pesquisar/entrega?nome=x&codos=" + codos, "/pesquisar/pagador?nome=x&codos=" + codos,
				"/pesquisar/servico?serviconome=entrega&codos=" + codos, "/consultar/" + fretista }) {
			mvc.perform(get("/ordemservico" + pagina).with(admin())).andExpect(status().isOk());
		}

		OrdemServico lida = ordemService.buscarPorId(codos);
		assertEquals(Long.valueOf(1), lida.getStatus().getOid());
		assertEquals(entrega, lida.getClienteEntrega().getOid());
		// The wizard leaves the order registered, with a total of 55.0.
		assertEquals(Double.valueOf(55.0), lida.getValorTotal());
		mvc.perform(get("/ordemservico/consultar").param("numero", codos.toString()).param("status", "1").with(admin()))
				.andExpect(content().string(containsString("Cliente OS Teste")))
				.andExpect(content().string(containsString("REGISTRADA")));
	}

	@Test
	public void formularioDeUmaPaginaRegistraAOs() throws Exception {
		// The destination's oid is posted as clienteApanha, and the read-back expects it as the
		// order's delivery client.
		OrdemServicoMap osm = (OrdemServicoMap) mvc.perform(post("/ordemservico/salvarordemservico")
				.param("ordemservico.clienteOS.oid", cliente.toString()).param("ordemservico.clienteApanha.oid", entrega.toString())
				.param("ordemservico.plano.oid", plano.toString()).param("ordemservico.forma.oid", "0")
				.param("ordemservico.observacao", "uma pagina").param("ordemservicoitem.servico.oid", servico.toString())
				.param("ordemservicoitem.oque", "caixa azul").with(admin()).with(csrf()))
				.andExpect(status().isOk())
				.andExpect(content().string(containsString("Situação: <span>REGISTRADA</span>")))
				.andExpect(content().string(containsString("Valor: <span>55.0</span>")))
				.andReturn().getModelAndView().getModel().get("ordemServicoMap");
		Long codos = osm.getOrdemservico().getOid();
		OrdemServico lida = ordemService.buscarPorId(codos);
		assertEquals(Long.valueOf(1), lida.getStatus().getOid());
		assertEquals("uma pagina", lida.getObservacao());
		assertEquals(entrega, lida.getClienteEntrega().getOid());
		assertEquals(Double.valueOf(55.0), lida.getValorTotal());
		assertEquals("caixa azul", itemService.findOneByOS(codos, servico).getOque());
		Long item = itemService.findListByOS(codos).get(0).getOid();
		mvc.perform(get("/ordemservico/editar/" + codos).with(admin()))
				.andExpect(content().string(containsString("/ordemservico/servico/remover/" + item + "/" + codos)));
		mvc.perform(get("/ordemservico/servico/remover/" + item + "/" + codos).with(admin())).andExpect(status().isOk());
		// Removing the only item leaves the order with no items.
		assertTrue(itemService.findListByOS(codos).isEmpty());
	}

	@Test
	public void despachoListaSoAsOsDaEntidadeEDespacha() throws Exception {
		OrdemServico minha = osRegistrada(1L);
		// This order is executed by the client entity, not entity 1, so the admin's dispatch list
		// must leave it out. The closing quote stops a prefix match, so that order 12 is not found
		// inside a link to 123.
		OrdemServico outra = osRegistrada(cliente);
		mvc.perform(get("/ordemservico/consultar-despacho").with(admin()))
				.andExpect(content().string(containsString("/ordemservico/despachar/" + minha.getOid() + "\"")))
				.andExpect(content().string(not(containsString("/ordemservico/despachar/" + outra.getOid() + "\""))));
		mvc.perform(get("/ordemservico/despachar/" + minha.getOid()).with(admin()))
				.andExpect(content().string(containsString("Fretista OS Teste")));
		mvc.perform(post("/ordemservico/salvardespacho").param("oid", minha.getOid().toString())
				.param("fretista.oid", fretista.toString()).with(admin()).with(csrf()))
				.andExpect(content().string(containsString("Despacho da OS salvo com sucesso")));
		OrdemServico lida = ordemService.buscarPorId(minha.getOid());
		// Dispatching moves the order to status 2 and records the driver.
		assertEquals(Long.valueOf(2), lida.getStatus().getOid());
		assertEquals(fretista, lida.getFretista().getOid());
	}

	@Test
	public void cancelamentoExigeMotivoECancelaAOs() throws Exception {
		Long oid = osRegistrada(1L).getOid();
		mvc.perform(get("/ordemservico/cancelar/" + oid).with(admin()))
				.andExpect(content().string(containsString("DESISTÊNCIA DO CLIENTE")));
		// Without a motive, the cancellation is refused and the order stays at status 1.
		mvc.perform(post("/ordemservico/cancelar").param("ordem.oid", oid.toString()).param("observacao", "sem motivo")
				.with(admin()).with(csrf()))
				.andExpect(content().string(containsString("Erro em campos obrigatórios")));
		assertEquals(Long.valueOf(1), ordemService.buscarPorId(oid).getStatus().getOid());

		mvc.perform(post("/ordemservico/cancelar").param("ordem.oid", oid.toString()).param("motivo.oid", "1")
				.param("observacao", "cliente desistiu").with(admin()).with(csrf()))
				.andExpect(content().string(containsString("Cancelamento realizado com sucesso")));
		// With motive 1, the order goes to status 5 and exactly one cancellation row keeps the
		// motive and note.
		assertEquals(Long.valueOf(5), ordemService.buscarPorId(oid).getStatus().getOid());
		assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT count(*)::int FROM meb_cancelamentoordemservico "
				+ "WHERE ordemservico = ? AND motivo = 1 AND observacao = 'cliente desistiu'", Integer.class, oid));
	}

	@Test
	public void cancelarOsDePlanoComCriticaDeSaldoEstornaUmaVez() {
		OrdemServico os = osRegistrada(1L);
		// Cancelling twice must leave status 17 and exactly one CREDITO of 40 for the client,
		// keyed by numeroOS. So the second call does not refund again.
		ordemRepository.cancelarOS(os.getOid());
		ordemRepository.cancelarOS(os.getOid());
		assertEquals(Long.valueOf(17), ordemService.buscarPorId(os.getOid()).getStatus().getOid());
		assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT count(*)::int FROM meb_movimento_credito "
				+ "WHERE entidade = ? AND numero_documento = ? AND tipo_lancamento = 'CREDITO' AND valor = 40", Integer.class,
				cliente, String.valueOf(os.getNumeroOS())));
	}

	@Test
	public void tramitacaoExigeMotivoEApareceNaConsulta() throws Exception {
		Long oid = osRegistrada(1L).getOid();
		mvc.perform(get("/tramiteordem/tramitar/" + oid).with(admin()))
				.andExpect(content().string(containsString("DESTINATÁRIO AUSENTE")));
		// Without a motive, the routing record is refused with the required-field error.
		mvc.perform(post("/tramiteordem/salvar").param("ordem.oid", oid.toString()).with(admin()).with(csrf()))
				.andExpect(content().string(containsString("Erro em campos obrigatórios")));
		// The note includes the order oid, so the query finds this test's record even among
		// records left by earlier runs.
		mvc.perform(post("/tramiteordem/salvar").param("ordem.oid", oid.toString()).param("motivo.oid", "2")
				.param("observacao", "tramite de teste " + oid).param("publica", "true").with(admin()).with(csrf()))
				.andExpect(content().string(containsString("Tramitação realizada com sucesso")));
		mvc.perform(get("/tramiteordem/consultar").param("motivo", "2").with(admin()))
				.andExpect(content().string(containsString("tramite de teste " + oid)));
	}

	@Test
	public void rotaDaOsEscreveOsPontosComOFretista() throws Exception {
		// as ações do dia do fretista consultam meb_pedidoentrega (pedidos de entrega, outra seção do esquema)
		Assume.assumeTrue(jdbc.queryForObject("SELECT to_regclass('meb_pedidoentrega') IS NOT NULL", Boolean.class));
		OrdemServico os = osRegistrada(1L);
		// usuarioRepository comes from MebTest; the order is dispatched with the loaded driver and
		// status 2.
		os.setFretista(usuarioRepository.findOne(fretista));
		os.setStatus(new SituacaoOrdemServico(2L, null, null));
		ordemService.despachar(os);
		// The driver needs a location row today so the route has a driver point.
		jdbc.update("INSERT INTO meb_localizacaofretista (fretista, latitude, longitude, datahora, nivelbateria) VALUES (?, '-8.06', '-34.87', now(), 80)", fretista);
		// The page's script must list the destination point with its coordinates, the 2,2 fields,
		// the destination name and the driver name.
		mvc.perform(get("/ordemservico/rota/" + os.getOid()).with(admin()))
				.andExpect(status().isOk())
				.andExpect(content().string(containsString(",-8.05,-34.88,2,2, 'Destino OS Teste','Fretista OS Teste'")));
		// um destino sem coordenadas fica fora do mapa
		jdbc.update("UPDATE meb_entidadejuridica SET latitude = NULL, longitude = NULL WHERE oid = ?", entrega);
		// With the destination's coordinates cleared, no point is written with null coordinates.
		mvc.perform(get("/ordemservico/rota/" + os.getOid()).with(admin()))
				.andExpect(status().isOk())
				.andExpect(content().string(not(containsString(",null,null,"))));
	}

	@Test
	public void osProgramadaNaoGeradaResponde404() throws Exception {
		// Programmed order 7 was never generated, so the page answers 404 with a message naming
		// the 7.
		mvc.perform(get("/ordemservico/gerarosprogramada/7").with(admin()))
				.andExpect(status().isNotFound())
				.andExpect(content().string(containsString("Ordem não gerada 7")));
	}
}
