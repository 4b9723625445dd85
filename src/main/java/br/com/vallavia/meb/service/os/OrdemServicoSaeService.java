/*
 * Stores consumer-originated service orders in meb_os_consumidor, links them to records in
 * meb_ordemservico, and answers the listing and report queries built on both tables. A consumer
 * row is inserted with inserirOS, which returns its generated oid. gerarOSApp builds and saves the
 * matching OrdemServico through OrdemServicoService, and gravaNumeroOs writes that order's number
 * and id back onto the consumer row. Methods that match on id_os_gerada or codigo_os_gerada
 * (status changes, dispatch, action lists, the joined listings) only see consumer rows after those
 * links exist. Most reports aggregate orders with status 6 or 10 over an inclusive date range, and
 * two methods read attendant data as JSON from an external web service.
 */
package br.com.vallavia.meb.service.os;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.FormaPagamento;
import br.com.vallavia.meb.model.ItemAtendimento;
import br.com.vallavia.meb.model.OrdemServico;
import br.com.vallavia.meb.model.PlanoPagamento;
import br.com.vallavia.meb.model.ProdutoAtendimento;
import br.com.vallavia.meb.model.SituacaoOrdemServico;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.model.dto.IncentivoFretistaDto;
import br.com.vallavia.meb.model.dto.MovimentoCreditoCliente;
import br.com.vallavia.meb.model.dto.OrdemServicoConsumidorDTO;
import br.com.vallavia.meb.model.os.AcaoOrdemServicoDto;
import br.com.vallavia.meb.model.os.AtendenteOS;
import br.com.vallavia.meb.model.os.AtendimentoOS;
import br.com.vallavia.meb.model.os.ListaOrdemServicoMaeDto;
import br.com.vallavia.meb.model.os.ListarOsAlterarDto;
import br.com.vallavia.meb.model.os.ListarOsPlanoPagamentoDto;
import br.com.vallavia.meb.model.os.OrdemServicoAnaliticaDto;
import br.com.vallavia.meb.model.os.OrdemServicoClientePlanoDto;
import br.com.vallavia.meb.model.os.OrdemServicoConsumidor;
import br.com.vallavia.meb.model.os.OrdemServicoDetalhamentoDto;
import br.com.vallavia.meb.repository.OrdemServicoRepositoryImpl;
import br.com.vallavia.meb.service.AreaGeograficaService;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.FormaPagamentoService;
import br.com.vallavia.meb.service.OrdemServicoService;
import br.com.vallavia.meb.service.RamoAtividadeService;
import br.com.vallavia.meb.service.SituacaoOrdemServicoServiceImpl;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestTemplate;

/**
 * Spring singleton whose fields are only the injected collaborators and the configured URL; every
 * method builds its SQL, parameters and helpers such as SimpleDateFormat locally, so no per-call
 * state is shared between callers.
 */
@Service
public class OrdemServicoSaeService {
	/**
	 * Runs every query written with :name placeholders, binding values from a
	 * MapSqlParameterSource, and also returns the generated key for inserirOS.
	 */
	@Autowired
	private NamedParameterJdbcTemplate namedJdbcTemplate;
	/**
	 * Used only by the three lookups written with positional ? placeholders: buscarPorId,
	 * buscarPorIdOsGerada and buscarPorId2.
	 */
	@Autowired
	private JdbcTemplate jdbcTemplate;
	/**
	 * Persists the OrdemServico assembled in gerarOSApp; whatever its salvar returns is what
	 * gerarOSApp returns.
	 */
	@Autowired
	private OrdemServicoService ordemService;
	@Autowired
	private AreaGeograficaService areaService;
	@Autowired
	private RamoAtividadeService ramoService;
	/**
	 * Resolves the pickup, delivery and paying entities by id inside gerarOSApp.
	 */
	@Autowired
	private EntidadeJuridicaService entidadeService;
	@Autowired
	private FormaPagamentoService formaService;
	/**
	 * Loads situation records by id: situation 2 supplies the consumer status text in despachar,
	 * and situation 18 replaces the status of scheduled orders in gerarOSApp.
	 */
	@Autowired
	private SituacaoOrdemServicoServiceImpl situacaoService;
	/**
	 * Applies the fretista assignment and the dispatch status in despachar.
	 */
	@Autowired
	private OrdemServicoRepositoryImpl osRepository;

	/**
	 * Base address of the external delivery web service. Resource names are appended with no
	 * separator, so the configured value must already end with one.
	 */
	@Value("${meb.ws.entregas.url}")
	private String webserviceUrl;

	/**
	 * Fetches the attendant list as raw text with a GET to the base URL plus atendentes, then maps
	 * the JSON array into AtendenteOS objects. The mapper ignores unknown properties and matches
	 * property names regardless of case, so extra or differently-cased fields in the response do
	 * not stop parsing. A new RestTemplate and ObjectMapper are built on every call.
	 */
	public List<AtendenteOS> listarAtendentes() {

		RestTemplate restTemplate = new RestTemplate();
		ObjectMapper mapper = new ObjectMapper();
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
		// With RestTemplate's default error handler, a 4xx or 5xx response throws here before any
		// parsing, so that exception reaches the caller and is not handled by the catch below.
		final ResponseEntity<String> jsonAtendentes = restTemplate.getForEntity(webserviceUrl + "atendentes",
				String.class);
		List<AtendenteOS> atendentes = null;
		try {
			// Trimming and removing the byte-order mark character makes parsing start at the JSON
			// array itself. Arrays.asList returns a fixed-size list, so callers cannot add or
			// remove entries.
			atendentes = Arrays.asList(mapper.readValue(jsonAtendentes.getBody().trim().replace("\uFEFF", ""),
					AtendenteOS[].class));
		} catch (IOException e) {
			// On a parse failure the stack trace is printed and the method returns null rather
			// than an empty list, so callers must check for null.
			e.printStackTrace();
		}
		return atendentes;
	}

	/**
	 * Follows the same flow as listarAtendentes against the atendimentos resource and produces
	 * AtendimentoOS objects. A parse failure likewise yields null.
	 */
	public List<AtendimentoOS> listarAtendimentos() {

		RestTemplate restTemplate = new RestTemplate();
		ObjectMapper mapper = new ObjectMapper();
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
		final ResponseEntity<String> jsonAtendimento = restTemplate.getForEntity(webserviceUrl + "atendimentos",
				String.class);

		List<AtendimentoOS> atendimentos = null;
		try {
			atendimentos = Arrays.asList(mapper.readValue(jsonAtendimento.getBody().trim().replace("\uFEFF", ""),
					AtendimentoOS[].class));
		} catch (IOException e) {
			e.printStackTrace();
		}

		return atendimentos;
	}

	/**
	 * Inserts one meb_os_consumidor row from the consumer order's address, item, flag and code
	 * fields and returns the oid generated by the database. The placeholders in the statement must
	 * match the addValue keys one for one. If a placeholder has no value,
	 * NamedParameterJdbcTemplate fails before the statement is sent.
	 */
	public Long inserirOS(OrdemServicoConsumidor os) {
		MapSqlParameterSource param = new MapSqlParameterSource();
		KeyHolder keyHolder = new GeneratedKeyHolder();
		String insert = " INSERT INTO meb_os_consumidor " + " (data, hora, criada_em, nome_apanha, telefone_apanha, "
				+ "cnpj_apanha, cep_apanha, logradouro_apanha, numero_apanha, complemento_apanha, "
				+ "bairro_apanha, cidade_apanha, uf_apanha, referencia_apanha, item_apanha, " + " pessoa_apanha, "
				+ "observacao_apanha, nome_entrega, telefone_entrega, cnpj_entrega, " + " cep_entrega, "
				+ "logradouro_entrega, numero_entrega, complemento_entrega, bairro_entrega, "
				+ "cidade_entrega, uf_entrega, " + " referencia_entrega, item_entrega, pessoa_entrega, "
				+ "observacao_entrega, item_retorno, " + " retornar_para, observacao_retorno, pa, possui_retorno, "
				+ "codigo_externo, codigo_pedido_entrega, " + " codigo_entidade_juridica, codigo_cliente_delphi, "
				+ "valor_total, codigo_cliente, codigo_fornecedor, " + " flag_os_mae, codigo_os_mae, situacao, "
				+ "descricao_situacao,  nome_retorno, telefone_retorno, "
				+ "cep_retorno, logradouro_retorno, numero_retorno, complemento_retorno, " + " bairro_retorno, "
				+ "referencia_retorno, cidade_retorno, uf_retorno,pa_apanha, pa_retorno, nome_solicitante)" + " VALUES " + " (:data,"
				+ " :hora, :criada_em, :nome_apanha, :telefone_apanha, :cnpj_apanha, :cep_apanha, "
				+ " :logradouro_apanha, :numero_apanha, :complemento_apanha, :bairro_apanha, :cidade_apanha, "
				+ "  :uf_apanha, :referencia_apanha, :item_apanha, :pessoa_apanha, :observacao_apanha, :nome_entrega, "
				+ " :telefone_entrega, :cnpj_entrega, :cep_entrega, :logradouro_entrega, :numero_entrega, :complemento_entrega, "
				+ ":bairro_entrega, :cidade_entrega, :uf_entrega, :referencia_entrega, :item_entrega, :pessoa_entrega, "
				+ " :observacao_entrega, :item_retorno, :retornar_para, :observacao_retorno, :pa, :possui_retorno, "
				+ " :codigo_externo, :codigo_pedido_entrega, :codigo_entidade_juridica, :codigo_cliente_delphi, :valor_total, "
				+ " :codigo_cliente, :codigo_fornecedor, :flag_os_mae, :codigo_os_mae, :situacao, :descricao_situacao, :nome_retorno, "
				+ ":telefone_retorno, :cep_retorno, :logradouro_retorno, :numero_retorno, :complemento_retorno, "
				+ " :bairro_retorno, :referencia_retorno, :cidade_retorno, :uf_retorno, :pa_apanha, :pa_retorno, :nome_solicitante) ";

		// Date, time and creation timestamp are converted to java.sql types. These valueOf
		// conversions throw on null, so the order must carry all three values.
		param.addValue("data", java.sql.Date.valueOf(os.getData()));
		param.addValue("hora", java.sql.Time.valueOf(os.getHora()));
		param.addValue("criada_em", java.sql.Timestamp.valueOf(os.getCriadaEm()));
		param.addValue("nome_apanha", os.getNomeClienteApanha());
		param.addValue("telefone_apanha", os.getTelefoneClienteApanha());
		param.addValue("cnpj_apanha", os.getCnpjClienteApanha());
		param.addValue("cep_apanha", os.getCepClienteApanha());
		param.addValue("logradouro_apanha", os.getLogradouroClienteApanha());
		param.addValue("numero_apanha", os.getNumeroClienteApanha());
		param.addValue("complemento_apanha", os.getComplementoClienteApanha());
		param.addValue("bairro_apanha", os.getBairroClienteApanha());
		param.addValue("cidade_apanha", os.getCidadeClienteApanha());
		param.addValue("uf_apanha", os.getUfClienteApanha());
		param.addValue("referencia_apanha", os.getReferenciaClienteApanha());
		param.addValue("item_apanha", os.getItemApanha());
		param.addValue("pessoa_apanha", os.getPessoaApanha());
		param.addValue("observacao_apanha", os.getObservacaoApanha());
		param.addValue("nome_entrega", os.getNomeClienteEntrega());
		param.addValue("telefone_entrega", os.getTelefoneClienteEntrega());
		param.addValue("cnpj_entrega", os.getCnpjClienteEntrega());
		param.addValue("cep_entrega", os.getCepClienteEntrega());
		param.addValue("logradouro_entrega", os.getLogradouroClienteEntrega());
		param.addValue("numero_entrega", os.getNumeroClienteEntrega());
		param.addValue("complemento_entrega", os.getComplementoClienteEntrega());
		param.addValue("bairro_entrega", os.getBairroClienteEntrega());
		param.addValue("cidade_entrega", os.getCidadeClienteEntrega());
		param.addValue("uf_entrega", os.getUfClienteEntrega());
		param.addValue("referencia_entrega", os.getReferenciaClienteEntrega());
		param.addValue("item_entrega", os.getItemEntrega());
		param.addValue("pessoa_entrega", os.getPessoaEntrega());
		param.addValue("observacao_entrega", os.getObservacaoEntrega());
		param.addValue("item_retorno", os.getItemRetorno());
		param.addValue("retornar_para", os.getRetornarPara());
		param.addValue("observacao_retorno", os.getObservacaoRetorno());
		param.addValue("pa", os.getPa());
		// possui_retorno and flag_os_mae are stored as booleans. flag_os_mae marks a mother order,
		// and codigo_os_mae holds the mother's oid on a child row; getQtdOsFilha, listarOSPorOSMae
		// and listarOSAlterar all query that column.
		param.addValue("possui_retorno", os.isPossuiRetorno());
		param.addValue("codigo_externo", os.getCodigoExterno());
		param.addValue("codigo_pedido_entrega", os.getCodigoPedidoEntrega());
		param.addValue("codigo_entidade_juridica", os.getCodigoEntidadeJuridica());
		param.addValue("codigo_cliente_delphi", os.getCodigoClienteDelphi());
		// valor_total receives the order's total exactly as the getter returns it; a null total
		// stores SQL NULL.
		param.addValue("valor_total", os.getTotal());
		param.addValue("codigo_cliente", os.getCodigoCliente());
		param.addValue("codigo_fornecedor", os.getCodigoFornecedor());
		param.addValue("flag_os_mae", os.isOsMae());
		param.addValue("codigo_os_mae", os.getIdOsMae());
		param.addValue("situacao", os.getSituacao());
		param.addValue("descricao_situacao", os.getDescricaoSituacao());
		param.addValue("nome_retorno", os.getNomeClienteRetorno());
		param.addValue("telefone_retorno", os.getTelefoneClienteRetorno());
		param.addValue("cep_retorno", os.getCepClienteRetorno());
		param.addValue("logradouro_retorno", os.getLogradouroClienteRetorno());
		param.addValue("numero_retorno", os.getNumeroClienteRetorno());
		param.addValue("complemento_retorno", os.getComplementoClienteRetorno());
		param.addValue("bairro_retorno", os.getBairroClienteRetorno());
		param.addValue("referencia_retorno", os.getReferenciaClienteRetorno());
		param.addValue("cidade_retorno", os.getCidadeClienteRetorno());
		param.addValue("uf_retorno", os.getUfClienteRetorno());
		param.addValue("pa_apanha", os.getPaApanha());
		param.addValue("pa_retorno", os.getPaRetorno());
		param.addValue("nome_solicitante", os.getNomeSolicitante());

		// The column-name array asks the driver to return only oid as the generated key, so the
		// key holder holds a single value.
		this.namedJdbcTemplate.update(insert, param, keyHolder, new String[] { "oid" });

		// getKey returns null when the driver reports no key, and longValue would then throw. The
		// oid returned here is the id that gravaNumeroOs later uses to find this row.
		Long coidgoInserido = keyHolder.getKey().longValue();

		return coidgoInserido;
	}

	/**
	 * Sets situacao to the fixed value 2 and stores the given description. Rows are matched by the
	 * generated order id, not by their own oid, so every consumer row linked to that order
	 * changes. Nothing is updated until gravaNumeroOs has written id_os_gerada.
	 */
	public void atualizarStatusOSConsumidor(OrdemServicoConsumidor os, String descricao) {
		MapSqlParameterSource param = new MapSqlParameterSource();
		String update = "update meb_os_consumidor " + " set situacao = 2, descricao_situacao = :descricao "
				+ " where id_os_gerada = :osGerada";

		param.addValue("osGerada", os.getIdOsGerada());
		param.addValue("descricao", descricao);

		this.namedJdbcTemplate.update(update, param);

	}

	/**
	 * Overwrites valor_total on every consumer row linked to the generated order id. A null value
	 * stores SQL NULL, and an id with no matching row leaves the table unchanged without an error.
	 */
	public void alterarValorOsConsumidor(Double valor, Long idOsGerada) {
		MapSqlParameterSource param = new MapSqlParameterSource();
		String update = "update meb_os_consumidor set valor_total = :valor where id_os_gerada = :id";

		param.addValue("valor", valor);
		param.addValue("id", idOsGerada);

		try {
			this.namedJdbcTemplate.update(update, param);
		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Writes the generated order's number and id back to the consumer row identified by oid. These
	 * two columns are the join keys used elsewhere: os.numeroos = oc.codigo_os_gerada in the
	 * listing queries, and oc.id_os_gerada = os.oid in buscarPorId2 and the action list. A
	 * consumer row without them never appears in those results.
	 */
	public void gravaNumeroOs(OrdemServicoConsumidor os) {
		MapSqlParameterSource param = new MapSqlParameterSource();
		String update = "update meb_os_consumidor " + " set codigo_os_gerada = :numero, id_os_gerada = :idos "
				+ " where oid = :id";

		param.addValue("numero", os.getCodigoOsGerada());
		param.addValue("idos", os.getIdOsGerada());
		param.addValue("id", os.getOid());

		this.namedJdbcTemplate.update(update, param);
	}

	/**
	 * Deletes the consumer row only when it belongs to the given entity. A mismatched entity or an
	 * unknown id deletes nothing and raises no error. Child rows that point to this row through
	 * codigo_os_mae are not changed by this method.
	 */
	public void excluirOs(Long id, Long entidade) {
		MapSqlParameterSource param = new MapSqlParameterSource();
		String delete = "delete from meb_os_consumidor where oid = :id and codigo_entidade_juridica = :entidade";

		param.addValue("id", id);
		param.addValue("entidade", entidade);

		this.namedJdbcTemplate.update(delete, param);
	}

	// concatena detalhamento plano pagamento da os em uma string
	public String detalheOrdemServicoPorPlano(Long entidadeGestora, Long clientePagamento, LocalDate dataInicial,
			LocalDate dataFinal) {

		// The totals are computed in SQL by ordemServicoTotalPlanoPagamento; this method only
		// turns them into one display line.
		List<OrdemServicoDetalhamentoDto> ordemServicoPlano = ordemServicoTotalPlanoPagamento(entidadeGestora,
				clientePagamento, dataInicial, dataFinal);

		StringBuilder detalhePorPlano = new StringBuilder();

		// Each plan adds its title, its total formatted with two decimals by String.format in the
		// default locale, its count, and a separator. Example: title Mensal, total 150.5, count 3
		// gives "Mensal R$: 150.50  Qtde.: 3  -  ", with a comma as the decimal mark under a
		// Portuguese default locale. The separator is appended after the last entry as well, and
		// an empty result yields an empty string.
		for (int i = 0; i < ordemServicoPlano.size(); i++) {
			detalhePorPlano.append(ordemServicoPlano.get(i).getTituloPlano() + " ")
					.append("R$: " + String.format("%.2f", ordemServicoPlano.get(i).getValorTotal()) + "  ")
					.append("Qtde.: " + ordemServicoPlano.get(i).getQuantidadeTotal() + "  -  ");
		}

		return detalhePorPlano.toString();
	}

	// detalhamento plano pagamento das os
	public List<OrdemServicoDetalhamentoDto> ordemServicoTotalPlanoPagamento(Long entidadeGestora,
			Long clientePagamento, LocalDate dataInicial, LocalDate dataFinal) {
		MapSqlParameterSource param = new MapSqlParameterSource();
		// Groups the orders with status 6 or 10 for one executing entity and one paying client by
		// payment plan, summing valortotal and counting oids for each plan. DATE() drops the time
		// of datasolic, so both ends of the range are included for the whole day. For example, a
		// range ending on day 31 still includes an order placed at 23:59 on day 31.
		String query = " select distinct(planopagamento), " // 0
				+ " (select titulo from meb_planopagamento where oid=planopagamento) as tituloPlano,  " // 1
				+ " sum(valortotal) as valorTotal, " // 2
				+ " count(oid) as quantidadeTotal " // 3
				+ " from meb_ordemservico " + " where executora = :idExecutora " + " and clientepagador = :pagador "
				+ " and DATE(datasolic) between :dataIni and :dataFim " + " and (status=6 or status=10) "
				+ " group by planopagamento ";

		param.addValue("idExecutora", entidadeGestora);
		param.addValue("pagador", clientePagamento);
		param.addValue("dataIni", java.sql.Date.valueOf(dataInicial));
		param.addValue("dataFim", java.sql.Date.valueOf(dataFinal));

		// Each row is mapped by detalhamentoOsPlanoPagamento. When no order matches, the result is
		// an empty list, not null.
		List<OrdemServicoDetalhamentoDto> listaOsPLano = this.namedJdbcTemplate.query(query, param,
				(ResultSet resultSet, int i) -> detalhamentoOsPlanoPagamento(resultSet));

		return listaOsPLano;
	}

	// monta a lista de plano de pagamento das os
	private OrdemServicoDetalhamentoDto detalhamentoOsPlanoPagamento(final ResultSet rs) throws SQLException {

		// Reads the aliases in lower case (tituloplano, valortotal, quantidadetotal). JDBC matches
		// column labels without regard to case, so these find tituloPlano, valorTotal and
		// quantidadeTotal from the query. A plan with no meb_planopagamento row gets a null title
		// from the subquery.
		final OrdemServicoDetalhamentoDto os = new OrdemServicoDetalhamentoDto();

		os.setOidPlano(rs.getLong("planopagamento"));
		os.setTituloPlano(rs.getString("tituloplano"));
		os.setValorTotal(rs.getBigDecimal("valortotal"));
		os.setQuantidadeTotal(rs.getLong("quantidadetotal"));

		return os;
	}

	// concatena detalhamento situacao da os em uma string
	public String detalhamentoOrdemServicoPorSituacao(Long entidadeGestora, Long clientePagamento,
			LocalDate dataInicial, LocalDate dataFinal) {

		// Renders the same line format as detalheOrdemServicoPorPlano, keyed by situation title
		// instead of plan title.
		List<OrdemServicoDetalhamentoDto> ordemServicoSiuacao = ordemServicoTotalSituacao(entidadeGestora,
				clientePagamento, dataInicial, dataFinal);

		StringBuilder detalheSituacaoAppend = new StringBuilder();

		// The query keeps only statuses 6 and 10, so the string has at most two entries before its
		// trailing separator.
		for (int i = 0; i < ordemServicoSiuacao.size(); i++) {
			detalheSituacaoAppend.append(ordemServicoSiuacao.get(i).getTituloSituacao() + " ")
					.append("R$: " + String.format("%.2f", ordemServicoSiuacao.get(i).getValorTotal()) + "  ")
					.append("Qtde.: " + ordemServicoSiuacao.get(i).getQuantidadeTotal() + "  -  ");
		}
		return detalheSituacaoAppend.toString();
	}

	// detalhamento situacao das os
	public List<OrdemServicoDetalhamentoDto> ordemServicoTotalSituacao(Long entidadeGestora, Long clientePagamento,
			LocalDate dataInicial, LocalDate dataFinal) {
		MapSqlParameterSource param = new MapSqlParameterSource();
		// Groups by status instead of plan, with the same entity, payer, date and status filters.
		// Only two statuses pass the filter, so at most two rows come back.
		String query = " select distinct(status), " // 0
				+ " (select titulo from meb_situacaoordemservico where oid=status) as situacao, " // 1
				+ " sum(valortotal) as valorTotal, " // 2
				+ " count(oid) as quantidadeTotal " // 3
				+ " from meb_ordemservico " + " where executora = :idExecutora " + " and clientepagador = :pagador "
				+ " and DATE(datasolic) between :dataIni and :dataFim " + " and (status=6 or status=10) "
				+ " group by status ";

		param.addValue("idExecutora", entidadeGestora);
		param.addValue("pagador", clientePagamento);
		param.addValue("dataIni", java.sql.Date.valueOf(dataInicial));
		param.addValue("dataFim", java.sql.Date.valueOf(dataFinal));

		List<OrdemServicoDetalhamentoDto> listaOsPLano = this.namedJdbcTemplate.query(query, param,
				(ResultSet resultSet, int i) -> detalhamentoOsSituacao(resultSet));

		return listaOsPLano;
	}

	// monta a lista de situação das os
	private OrdemServicoDetalhamentoDto detalhamentoOsSituacao(final ResultSet rs) throws SQLException {

		// Fills the status id and the situation title taken from the correlated subquery on
		// meb_situacaoordemservico. The totals are read by lower-case label, which JDBC resolves
		// without regard to case.
		final OrdemServicoDetalhamentoDto os = new OrdemServicoDetalhamentoDto();

		os.setOidStatus(rs.getLong("status"));
		os.setTituloSituacao(rs.getString("situacao"));
		os.setValorTotal(rs.getBigDecimal("valortotal"));
		os.setQuantidadeTotal(rs.getLong("quantidadetotal"));

		return os;
	}

	// lista as os que possui id da entidade juridica
	@Transactional
	public List<ListaOrdemServicoMaeDto> listarOSPorEntidade(Long idEntidade) {
		// Lists the mother consumer orders of an entity whose linked meb_ordemservico is in status
		// 1, 3, 4, 5, 14 or 18, joined to its situation, payment plan and paying entity. The join
		// conditions drop any consumer row whose number has no matching order, or whose order has
		// no matching plan, situation or payer. The numbered comments in the select list are
		// zero-based, while toListaOrdemServicoMaeDto reads one-based positions, so the item
		// commented n is column n+1.
		List<ListaOrdemServicoMaeDto> lista = new ArrayList<>();
		MapSqlParameterSource param = new MapSqlParameterSource();
		// Adding, removing or moving an item here shifts the positions read by
		// toListaOrdemServicoMaeDto. listarOSPorEntidadeESituacao uses the same mapper, so both
		// select lists must keep the same order.
		String query = " select oc.oid," // 0
				+ " oc.codigo_os_gerada," // 1
				+ " os.oid," // 2
				+ " oc.data," // 3
				+ " oc.nome_entrega," // 4
				+ " oc.nome_apanha," // 5
				+ " oc.item_apanha," // 6
				+ " (select bairro from meb_entidadejuridica where oid=os.clienteentrega) as bairroEntrega," // 7
				+ " oc.situacao," // 8
				+ " oc.valor_total," // 9
				+ " oc.codigo_os_mae," // 10
				+ " oc.descricao_situacao," // 11
				+ " oc.flag_os_mae," // 12
				+ " oc.codigo_os_mae," // 13
				+ " so.titulo," // 14
				+ " so.oid," // 15
				+ " oc.pa," // 16
				+ " oc.pa_apanha, " //17
				+ " oc.pa_retorno, " //18
				+ " mp.titulo, " //19
				+ " ej.nome, " //20
				+ " (select nome from meb_usuario where oid=os.fretista) as nomeFretista, " //21
				+ " (select bairro from meb_entidadejuridica where oid=os.clienteapanha) as bairroApanha, " //22
				+ " (select logradouro from meb_entidadejuridica where oid=os.clienteapanha) as logradouroApanha, " //23
				+ " (select logradouro from meb_entidadejuridica where oid=os.clienteentrega) as logradouroEntrega, " //24
				+ " (select numero from meb_entidadejuridica where oid=os.clienteapanha) as numeroApanha, " //25
				+ " (select numero from meb_entidadejuridica where oid=os.clienteentrega) as numeroEntrega, " //26
				+ " (select cidade from meb_entidadejuridica where oid=os.clienteapanha) as cidadeApanha, " //27
				+ " (select cidade from meb_entidadejuridica where oid=os.clienteentrega) as cidadeEntrega, " //28
				+ " (select titulo from meb_formapagamento where oid=os.formapagamento) as descricaoFormaPagamento, " //29
				+ " (select tipo_plano from meb_planopagamento where oid=os.planopagamento) as tipoPlanoPagamento, " //30
				+ " os.agendada, " //31
				+ " os.datahora_agendamento "//32
				+ " from meb_os_consumidor oc, meb_ordemservico os, "
				+ " meb_situacaoordemservico so, meb_planopagamento mp, meb_entidadejuridica ej"
				+ " where oc.codigo_entidade_juridica = :entidade " + " and oc.flag_os_mae = true "
				+ " and (os.status = 1 or os.status = 3 or os.status = 4 or os.status = 5 or os.status = 14 or os.status = 18)"
				+ " and os.numeroos = oc.codigo_os_gerada " + " and os.planopagamento = mp.oid "
				+ " and os.status = so.oid "
				+ " and os.clientepagador = ej.oid "
				+ " order by oc.situacao, oc.oid desc ";

		param.addValue("entidade", idEntidade);

		// Any failure in the query or in the mapper is caught and replaced by an empty list, so
		// callers cannot tell an error from a lack of results.
		try {
			lista = this.namedJdbcTemplate.query(query, param,
					(ResultSet resultSet, int i) -> toListaOrdemServicoMaeDto(resultSet));
		} catch (Exception e) {
			lista = new ArrayList<>();
		}

		return lista;
	}
	
	//recupera a quantidade de os filha da os pai
	public Integer getQtdOsFilha(Long idOs) {
		// Counts consumer rows whose codigo_os_mae equals the given oid. count(*) yields 0, not
		// null, when the order has no children.
		MapSqlParameterSource param = new MapSqlParameterSource();
		String query = " select count(*) from meb_os_consumidor where codigo_os_mae = :idos ";
		
		param.addValue("idos", idOs);
		
		return this.namedJdbcTemplate.queryForObject(query, param, Integer.class);
	}
	
	//recupera id da ultima os gerada
	public Long ultimaOsGeradaPorUsuario(Long usuario, Long entidade) {
		MapSqlParameterSource param = new MapSqlParameterSource();
		// Returns the highest meb_ordemservico oid created by the user for the executing entity.
		// coalesce turns the null of an empty set into 0, so a result of 0 means the user has no
		// orders there.
		String query = " select coalesce(max(oid), 0) from meb_ordemservico where usuario = :usuario and executora = :entidade ";

		param.addValue("usuario", usuario);
		param.addValue("entidade", entidade);
		
		return this.namedJdbcTemplate.queryForObject(query, param, Long.class);
	}

	// monta a lista de OS que possui id da entidade juridica
	public ListaOrdemServicoMaeDto toListaOrdemServicoMaeDto(final ResultSet rs) throws SQLException {

		// Maps one row of the mother-order listing by position. Long names are cut to 20
		// characters plus an ellipsis for display. For example, a 25-character name becomes its
		// first 20 characters followed by "...". The full names are kept in separate fields.
		final ListaOrdemServicoMaeDto listaOsMae = new ListaOrdemServicoMaeDto();

		// Column 2 is the consumer's codigo_os_gerada, and column 3 is os.oid, stored as numeroOs.
		listaOsMae.setOid(rs.getLong(1));
		listaOsMae.setCodigoOsGerada(rs.getLong(2));
		listaOsMae.setNumeroOs(rs.getLong(3));
		// getDate returns null for a NULL data column, and toLocalDate would then throw, so every
		// listed consumer row is expected to have data set.
		listaOsMae.setData(rs.getDate(4).toLocalDate());
		if (rs.getString(5) != null && rs.getString(5).length() > 20) { // 5
			listaOsMae.setNomeClienteEntrega(rs.getString(5).substring(0, 20) + "...");
		} else {
			listaOsMae.setNomeClienteEntrega(rs.getString(5));
		}
		if (rs.getString(6) != null && rs.getString(6).length() > 20) { // 6
			listaOsMae.setNomeClienteApanha(rs.getString(6).substring(0, 20) + "...");
		} else {
			listaOsMae.setNomeClienteApanha(rs.getString(6));
		}
		listaOsMae.setItemApanha(rs.getString(7)); // 7
		// Column 8 is the delivery entity's bairro from the subquery. A null becomes an empty
		// string, and a value longer than 20 characters is cut and given an ellipsis.
		if (rs.getString(8) == null) {
			listaOsMae.setLogradouroClienteEntrega("");
		} else {
			if (rs.getString(8).length() > 20) {
				listaOsMae.setLogradouroClienteEntrega(rs.getString(8).substring(0, 20) + "...");
			} else {
				listaOsMae.setLogradouroClienteEntrega(rs.getString(8));
			}
		}
		// The situation comes from column 16 (so.oid, the order's status) and its description from
		// column 15 (so.titulo). The consumer's own situacao and descricao_situacao columns are
		// not used for these fields.
		listaOsMae.setSituacao(rs.getLong(16));
		listaOsMae.setTotal(rs.getString(10));
		listaOsMae.setIdOsMae(rs.getLong(11));
		listaOsMae.setDescricaoSituacao(rs.getString(15));
		listaOsMae.setOsMae(rs.getBoolean(13));
		listaOsMae.setQtdOsFilha(rs.getInt(14));
		listaOsMae.setPa(rs.getString(17));
		listaOsMae.setPaApanha(rs.getString(18));
		listaOsMae.setPaRetorno(rs.getString(19));
		listaOsMae.setPlanoPagamento(rs.getString(20));
		if (rs.getString(21) != null && rs.getString(21).length() > 20) {
			listaOsMae.setNomeClientePagador(rs.getString(21).substring(0, 20) + "...");
		} else {
			listaOsMae.setNomeClientePagador(rs.getString(21));
		}
		// The fretista name is shown only when the status id is above 1, a range that includes 18.
		// For status 1, or when the name is null, it is empty. Names longer than 15 characters are
		// cut to 15 with no ellipsis.
		if (rs.getString(22) != null) {
			if (listaOsMae.getSituacao() > 1L || listaOsMae.getSituacao() == 18L) {
				if (rs.getString(22).length() > 15) {
					listaOsMae.setNomeFretista(rs.getString(22).substring(0, 15));
				} else {
					listaOsMae.setNomeFretista(rs.getString(22));
				}
			} else {
				listaOsMae.setNomeFretista("");
			}
		} else {
			listaOsMae.setNomeFretista("");
		}
		// The complete pickup and delivery names repeat columns 6 and 5 without the 20-character
		// cut applied above.
		listaOsMae.setNomeClienteApanhaCompleto(rs.getString(6));
		listaOsMae.setNomeClienteEntregaCompleto(rs.getString(5));
		// Column 23 is the pickup entity's bairro from the subquery; a null value becomes an empty
		// string.
		if (rs.getString(23) == null) {
			listaOsMae.setLogradouroClienteApanha("");
		} else {
			listaOsMae.setLogradouroClienteApanha(rs.getString(23));
		}
		// The cities default to empty so the composed addresses never show the text null in their
		// place. logradouro and numero (columns 24 to 27) are concatenated as they are, so a
		// missing one appears as null. For example, "Rua A", "10" and a null city give "Rua A, 10,
		// ".
		String cidadeApanha;
		String cidadeEntrega;
		if (rs.getString(28) == null) {
			cidadeApanha = "";
		} else {
			cidadeApanha = rs.getString(28);
		}
		if (rs.getString(29) == null) {
			cidadeEntrega = "";
		} else {
			cidadeEntrega = rs.getString(29);
		}
		listaOsMae.setEnderecoClienteApanhaCompleto(rs.getString(24) + ", " + rs.getString(26) + ", " + cidadeApanha);
		listaOsMae.setEnderecoClienteEntregaCompleto(rs.getString(25) + ", " + rs.getString(27) + ", " + cidadeEntrega);
		// The payment-form title is shown only when the plan's tipo_plano (column 31) is 1;
		// otherwise the description is empty.
		if (rs.getInt(31) == 1) {
			listaOsMae.setDescricaoFormaPagamento(rs.getString(30));
		} else {
			listaOsMae.setDescricaoFormaPagamento("");
		}
		listaOsMae.setAgendada(rs.getBoolean(32));
		String pattern = "dd/MM/yyyy HH:mm:ss";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		// A null scheduling timestamp leaves the text empty and does not set agendamentoAtrasado.
		// Otherwise the timestamp is formatted as dd/MM/yyyy HH:mm:ss and flagged late when the
		// current time is already past it. Lateness is judged by the JVM's clock and time zone at
		// the moment of mapping.
		if (rs.getTimestamp(33) == null) {
			listaOsMae.setDataHoraAgendamento("");
		} else {
			listaOsMae.setDataHoraAgendamento(simpleDateFormat.format(rs.getTimestamp(33)));
			if (LocalDateTime.now().isAfter(rs.getTimestamp(33).toLocalDateTime())) {
				listaOsMae.setAgendamentoAtrasado(true);
			} else {
				listaOsMae.setAgendamentoAtrasado(false);
			}
		}
		// Column 31 is tipo_plano; getInt returns 0 when it is NULL.
		listaOsMae.setTipoPlanoPagamento(rs.getInt(31));
		return listaOsMae;
	}

	// lista todas ações por os
	@Transactional
	public List<AcaoOrdemServicoDto> listarAcoesPorOS(Long idOs) {
		// Lists the actions recorded for a generated order. Each action is joined to its fretista
		// user, its action type and the consumer rows linked by id_os_gerada, and the list is
		// ordered by action type id. If several consumer rows share that id_os_gerada, each action
		// is returned once per consumer row. Actions whose fretista has no user row are left out
		// by the join.
		List<AcaoOrdemServicoDto> acoes = new ArrayList<>();
		MapSqlParameterSource param = new MapSqlParameterSource();
		String query = " select u.nome," // 0
				+ " oc.criada_em," // 1
				+ " o.objeto," // 2
				+ " o.observacao," // 3
				+ " ta.titulo," // 4
				+ " o.cliente," // 5
				+ " oc.pessoa_apanha," // 6
				+ " oc.pessoa_entrega," // 7
				+ " oc.retornar_para," // 8
				+ " oc.observacao_apanha," // 9
				+ " oc.observacao_entrega," // 10
				+ " oc.observacao_retorno, " // 11
				+ " ta.oid," // 12
				+ " oc.item_apanha," // 13
				+ " oc.item_entrega," // 14
				+ " oc.item_retorno," // 15
				+ " oc.pa," // 16
				+ " o.datahora," // 17
				+ " oc.codigo_os_gerada," // 18
				+ " oc.id_os_gerada " // 19
				+ " from meb_usuario u, meb_ordemservico_acao o, meb_tipo_acao ta, meb_os_consumidor oc"
				+ " where u.oid = o.fretista" + " and o.tipoacao = ta.oid" + " and o.ordemservico = oc.id_os_gerada"
				+ " and o.ordemservico = :oid" + " order by o.tipoacao asc ";
		
		param.addValue("oid", idOs);

		// No catch here, so database or mapping errors propagate to the caller, unlike in
		// listarOSPorEntidade.
		acoes = this.namedJdbcTemplate.query(query, param,
				(ResultSet resultSet, int i) -> toAcaoOrdemServicoDto(resultSet));

		return acoes;
	}

	// monta a lista de todas as ações por OS
	public AcaoOrdemServicoDto toAcaoOrdemServicoDto(final ResultSet rs) throws SQLException {

		// Reads columns by one-based position, so each getter index is one more than the
		// zero-based comment in listarAcoesPorOS. Column 6 is o.cliente, stored as
		// pessoaApanhaApp, and column 7 is oc.pessoa_apanha.
		final AcaoOrdemServicoDto acao = new AcaoOrdemServicoDto();
		
		acao.setFretista(rs.getString(1));
		// Both timestamps are rendered with LocalDateTime.toString, the ISO form with a T between
		// date and time. Both columns must be non-null, because the conversion is called on the
		// value directly.
		acao.setCriadaEm(rs.getTimestamp(2).toLocalDateTime().toString());
		acao.setObjetoApp(rs.getString(3));
		acao.setObservacao(rs.getString(4));
		// Column 5 is the action type title; column 13 is the same type's id, stored as idAcao.
		acao.setTipoAcao(rs.getString(5));
		acao.setPessoaApanhaApp(rs.getString(6));
		acao.setPessoaApanha(rs.getString(7));
		acao.setPessoaEntrega(rs.getString(8));
		acao.setRetornarPara(rs.getString(9));
		acao.setObservacaoApanha(rs.getString(10));
		acao.setObservacaoEntrega(rs.getString(11));
		acao.setObservacaoRetorno(rs.getString(12));
		acao.setIdAcao(rs.getLong(13));
		acao.setItemApanha(rs.getString(14));
		acao.setItemEntrega(rs.getString(15));
		acao.setItemRetorno(rs.getString(16));
		acao.setPa(rs.getString(17));
		acao.setDataOcorrencia(rs.getTimestamp(18).toLocalDateTime().toString());
		acao.setCodigoOsGerada(rs.getLong(19));
		acao.setIdOsGerada(rs.getLong(20));
		
		return acao;
	}

	// lista OS por entidade juridica e situação da OS
	@Transactional
	public List<ListaOrdemServicoMaeDto> listarOSPorEntidadeESituacao(Long idEntidade, Long idSituacao) {
		// Runs the same listing as listarOSPorEntidade but restricted to one order status chosen
		// by the caller, so statuses outside the fixed set of that method can be requested. The
		// select list matches that method column for column because both use
		// toListaOrdemServicoMaeDto.
		List<ListaOrdemServicoMaeDto> lista = new ArrayList<>();
		MapSqlParameterSource param = new MapSqlParameterSource();
		String query = " select oc.oid," // 0
				+ " oc.codigo_os_gerada," // 1
				+ " os.oid, " // 2
				+ " oc.data," // 3
				+ " oc.nome_entrega," // 4
				+ " oc.nome_apanha," // 5
				+ " oc.item_apanha," // 6
				+ " (select bairro from meb_entidadejuridica where oid=os.clienteentrega) as bairroEntrega," // 7
				+ " oc.situacao," // 8
				+ " oc.valor_total, " // 9
				+ " oc.codigo_os_mae, " // 10
				+ " oc.descricao_situacao," // 11
				+ " oc.flag_os_mae," // 12
				+ " oc.codigo_os_mae," // 13
				+ " so.titulo," // 14
				+ " so.oid, " // 15
				+ " oc.pa," // 16
				+ " oc.pa_apanha," // 17
				+ " oc.pa_retorno, " //18
				+ " mp.titulo, " //19
				+ " ej.nome, " //20
				+ " (select nome from meb_usuario where oid=os.fretista) as nomeFretista, " //21
				+ " (select bairro from meb_entidadejuridica where oid=os.clienteapanha) as bairroApanha, " //22
				+ " (select logradouro from meb_entidadejuridica where oid=os.clienteapanha) as logradouroApanha, " //23
				+ " (select logradouro from meb_entidadejuridica where oid=os.clienteentrega) as logradouroEntrega, " //24
				+ " (select numero from meb_entidadejuridica where oid=os.clienteapanha) as numeroApanha, " //25
				+ " (select numero from meb_entidadejuridica where oid=os.clienteentrega) as numeroEntrega, " //26
				+ " (select cidade from meb_entidadejuridica where oid=os.clienteapanha) as cidadeApanha, " //27
				+ " (select cidade from meb_entidadejuridica where oid=os.clienteentrega) as cidadeEntrega, " //28
				+ " (select titulo from meb_formapagamento where oid=os.formapagamento) as descricaoFormaPagamento, " //29
				+ " (select tipo_plano from meb_planopagamento where oid=os.planopagamento) as tipoPlanoPagamento, " //30
				+ " os.agendada, " //31
				+ " os.datahora_agendamento " //32
				+ " from meb_os_consumidor oc, meb_ordemservico os, "
				+ " meb_situacaoordemservico so, meb_planopagamento mp, "
				+ "meb_entidadejuridica ej"
				+ " where oc.codigo_entidade_juridica = :entidade "
				+ " and oc.flag_os_mae = true " + " and os.status = :situacao "
				+ " and os.numeroos = oc.codigo_os_gerada " + " and os.planopagamento = mp.oid "
				+ " and os.status = so.oid " + " and os.clientepagador = ej.oid "
				+ " order by oc.situacao, oc.oid desc ";

		param.addValue("entidade", idEntidade);
		param.addValue("situacao", idSituacao);

		// Unlike listarOSPorEntidade, errors are not caught here and reach the caller.
		lista = this.namedJdbcTemplate.query(query, param,
				(ResultSet resultSet, int i) -> toListaOrdemServicoMaeDto(resultSet));

		return lista;
	}

	// recupera OS registradas por entidade gestora
	public List<Object> relacaoOsRegistrada(Long entidade) {
		MapSqlParameterSource param = new MapSqlParameterSource();
		// Returns the ids of the entity's orders in status 1 or 18, in ascending order, as Long
		// values inside a List<Object>.
		String query = " select oid from meb_ordemservico where executora = :entidade and (status = 1 or status = 18) order by oid";

		param.addValue("entidade", entidade);

		List<Object> idOSRegistrada = this.namedJdbcTemplate.query(query, param,
				(ResultSet resultSet, int i) -> toIdOsRegistrada(resultSet));

		return idOSRegistrada;

	}

	/**
	 * Shared by the two id lists in this file; both of their queries must label their single
	 * column oid.
	 */
	private Long toIdOsRegistrada(final ResultSet rs) throws SQLException {

		return rs.getLong("oid");
	}

	public List<Object> listaClientePagadorDistinct(Long entidade) {
		MapSqlParameterSource param = new MapSqlParameterSource();
		// Aliasing clientepagador as oid lets toIdOsRegistrada read it, so the result holds the
		// distinct paying-client ids across all statuses. A NULL payer comes back as 0 through
		// getLong.
		String query = " select distinct(clientepagador) as oid from meb_ordemservico where executora = :entidade ";

		param.addValue("entidade", entidade);

		List<Object> idOSRegistrada = this.namedJdbcTemplate.query(query, param,
				(ResultSet resultSet, int i) -> toIdOsRegistrada(resultSet));

		return idOSRegistrada;

	}

	private OrdemServicoConsumidor toOrdemServico(final ResultSet rs) throws SQLException {
		// Builds a partial consumer order by column name from a select * row. Fields not read here
		// stay at whatever the no-argument constructor leaves: hora, criada_em, pa, pessoa_apanha,
		// the return fields and possui_retorno. Nullable numeric columns such as codigo_os_mae
		// come back as 0 through getLong.
		final OrdemServicoConsumidor os = new OrdemServicoConsumidor();

		os.setOid(rs.getLong("oid"));
		os.setData(rs.getDate("data").toLocalDate());
		os.setNomeClienteEntrega(rs.getString("nome_entrega"));
		os.setTelefoneClienteEntrega(rs.getString("telefone_entrega"));

		os.setNomeClienteApanha(rs.getString("nome_apanha"));
		os.setCnpjClienteApanha(rs.getString("cnpj_apanha"));
		os.setLogradouroClienteApanha(rs.getString("logradouro_apanha"));
		os.setNumeroClienteApanha(rs.getString("numero_apanha"));
		os.setComplementoClienteApanha(rs.getString("complemento_apanha"));
		os.setTelefoneClienteApanha(rs.getString("telefone_apanha"));
		os.setBairroClienteApanha(rs.getString("bairro_apanha"));
		os.setCidadeClienteApanha(rs.getString("cidade_apanha"));
		os.setUfClienteApanha(rs.getString("uf_apanha"));
		os.setReferenciaClienteApanha(rs.getString("referencia_apanha"));
		os.setCepClienteApanha(rs.getString("cep_apanha"));

		os.setItemApanha(rs.getString("item_apanha"));
		os.setItemEntrega(rs.getString("item_entrega"));
		os.setLogradouroClienteEntrega(rs.getString("logradouro_entrega"));
		os.setNumeroClienteEntrega(rs.getString("numero_entrega"));
		os.setComplementoClienteEntrega(rs.getString("complemento_entrega"));
		os.setBairroClienteEntrega(rs.getString("bairro_entrega"));
		os.setCidadeClienteEntrega(rs.getString("cidade_entrega"));
		os.setUfClienteEntrega(rs.getString("uf_entrega"));
		os.setReferenciaClienteEntrega(rs.getString("referencia_entrega"));
		os.setCepClienteEntrega(rs.getString("cep_entrega"));
		os.setObservacaoEntrega(rs.getString("observacao_entrega"));

		os.setTotal(rs.getBigDecimal("valor_total"));
		os.setIdOsMae(rs.getLong("codigo_os_mae"));
		os.setSituacao(rs.getLong("situacao"));
		os.setDescricaoSituacao(rs.getString("descricao_situacao"));
		os.setCodigoCliente(rs.getLong("codigo_cliente"));
		os.setCodigoFornecedor(rs.getLong("codigo_fornecedor"));
		os.setCodigoOsGerada(rs.getLong("codigo_os_gerada"));
		os.setPessoaEntrega(rs.getString("pessoa_entrega"));
		os.setIdOsGerada(rs.getLong("id_os_gerada"));
		os.setNomeSolicitante(rs.getString("nome_solicitante"));
		
		return os;
	}

	// despacha as Os e gera status para OS
	public OrdemServico despachar(OrdemServicoConsumidor osConsumidor, Usuario usuario, Usuario fretista,
			PlanoPagamento planoPagamento) {
		// Marks the generated order as dispatched. The repository receives an OrdemServico that
		// carries only status 14, the fretista and the order number. Every consumer row linked by
		// id_os_gerada then gets situacao 2 and the title of situation 2. The returned object
		// holds only those three fields, not a fully loaded order.
		OrdemServico ordemservico = new OrdemServico();
		SituacaoOrdemServico status = new SituacaoOrdemServico();
		status.setOid(14L); // despachada
		ordemservico.setStatus(status);
		ordemservico.setFretista(fretista);
		ordemservico.setNumeroOS(osConsumidor.getCodigoOsGerada());
		osRepository.atribuirFretistaEDespachar(ordemservico);
		// The status text is read from the situation table rather than written as a literal, so
		// renaming situation 2 changes what is stored in descricao_situacao.
		SituacaoOrdemServico situacao = situacaoService.buscarPorId(2L);
		atualizarStatusOSConsumidor(osConsumidor, situacao.getTitulo());

		return ordemservico;
	}

	// gera objeto tipo OrdemServico com as informações da OS
	public OrdemServico gerarOSApp(OrdemServicoConsumidor osConsumidor, Usuario usuario, PlanoPagamento planoPagamento,
			FormaPagamento forma) {

		// Builds a new order record from a consumer order and saves it through
		// OrdemServicoService. The user's entity is both the executing entity and the order's
		// client. The pickup, delivery and paying entities are looked up from codigoFornecedor,
		// codigoCliente and idClientePagador.
		EntidadeJuridica entidade = usuario.getEntidade();
		OrdemServico ordemservico = new OrdemServico();

		ordemservico.setExecutora(entidade);
		EntidadeJuridica entidadeApanha = entidadeService.buscarPorId(osConsumidor.getCodigoFornecedor());
		EntidadeJuridica entidadePagadora = entidadeService.buscarPorId(osConsumidor.getIdClientePagador());
		ordemservico.setClienteApanha(entidadeApanha);
		ordemservico.setClienteOS(entidade);
		ordemservico.setClientePagador(entidadePagadora);
		ordemservico.setOndeReceberPagamento(osConsumidor.getOndeReceberPagamento());
		EntidadeJuridica entidadeEntrega = entidadeService.buscarPorId(osConsumidor.getCodigoCliente());
		ordemservico.setClienteEntrega(entidadeEntrega);
		// The execution time, request time and forecast time are all set to the moment of
		// creation.
		ordemservico.setDataExecucao(LocalDateTime.now());
		ordemservico.setDataSolicitacao(LocalDateTime.now());
		ordemservico.setDespachada(false);
		ordemservico.setFaturado(false);
		ordemservico.setForma(forma);
		ordemservico.setFretista(null);
		ordemservico.setPlano(planoPagamento);
		ordemservico.setUsuario(usuario);
		// The consumer order's total must be set; its BigDecimal value is converted to double
		// here.
		ordemservico.setValorTotal(osConsumidor.getTotal().doubleValue());
		SituacaoOrdemServico status = new SituacaoOrdemServico();
		// New orders start in status 1; the scheduling branch below replaces it with the loaded
		// situation 18.
		status.setOid(1L); // registrada
		ordemservico.setStatus(status);
		ordemservico.setRetorno(osConsumidor.isPossuiRetorno());
		Long previsaoAtendimento = 120L;
		ordemservico.setPrevisaoAtendimento(previsaoAtendimento);
		ordemservico.setObjeto(osConsumidor.getItemEntrega());
		// The external order reference is the consumer row's oid written as text, tying the new
		// order back to that row. The consumer order therefore must already be inserted, with its
		// oid set.
		ordemservico.setPedidoExterno(String.valueOf(osConsumidor.getOid()));
		ordemservico.setObservacao(osConsumidor.getObservacaoEntrega());
		ordemservico.setServicos(osConsumidor.getServicos());
		ordemservico.setPrestacaoConta(false);
		// oidPai 0 and product and item id 1 are fixed for every order created by this method.
		ordemservico.setOidPai(0L);
		ordemservico.setSolicitante(usuario);
		ordemservico.setNomeSolicitante(osConsumidor.getNomeSolicitante());
		ProdutoAtendimento produto = new ProdutoAtendimento();
		produto.setOid(1L);
		ordemservico.setProduto(produto);
		ItemAtendimento item = new ItemAtendimento();
		item.setOid(1L);
		ordemservico.setItem(item);
		ordemservico.setHoraPrevisaoAtendimento(LocalDateTime.now());
		// For a scheduled order the text must match yyyy-MM-dd HH:mm:ss exactly, or
		// LocalDateTime.parse throws DateTimeParseException. The order then takes the scheduling
		// fretista and situation 18. Otherwise an empty Usuario replaces the null fretista set
		// above.
		if(osConsumidor.isOsAgendada()) {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
			LocalDateTime dateTime = LocalDateTime.parse(osConsumidor.getDataHoraAgendamento(), formatter);
			ordemservico.setDataHoraAgendamento(dateTime);
			ordemservico.setAgendada(true);
			ordemservico.setFretista(osConsumidor.getFretistaAgendamento());
			SituacaoOrdemServico situacao = situacaoService.buscarPorId(18L);
			ordemservico.setStatus(situacao);
		}else {
			ordemservico.setAgendada(false);
			ordemservico.setFretista(new Usuario());
		}

		// Whatever salvar returns is handed back to the caller unchanged.
		return ordemService.salvar(ordemservico);
	}

	@Transactional
	// pesquisa por ID da OS_Consumidor
	public OrdemServicoConsumidor buscarPorId(Long id) {
		// Loads one consumer row by oid through the all-arguments constructor, whose parameter
		// order the getters here must follow exactly. queryForObject throws
		// EmptyResultDataAccessException when no row matches. hora and criada_em must be non-null
		// for the conversions to succeed. nome_solicitante is not passed to the constructor.
		String sql = "select * from meb_os_consumidor where oid = ?";

		OrdemServicoConsumidor os = jdbcTemplate.queryForObject(sql, new Object[] { id },

				(rs, rowNum) -> new OrdemServicoConsumidor(rs.getLong("oid"), rs.getDate("data").toLocalDate(),
						rs.getTime("hora").toLocalTime(), rs.getTimestamp("criada_em").toLocalDateTime(),
						rs.getString("nome_apanha"), rs.getString("telefone_apanha"), rs.getString("cnpj_apanha"),
						rs.getString("cep_apanha"), rs.getString("logradouro_apanha"), rs.getString("numero_apanha"),
						rs.getString("complemento_apanha"), rs.getString("bairro_apanha"),
						rs.getString("cidade_apanha"), rs.getString("uf_apanha"), rs.getString("referencia_apanha"),
						rs.getString("item_apanha"), rs.getString("pessoa_apanha"), rs.getString("observacao_apanha"),
						rs.getString("nome_entrega"), rs.getString("telefone_entrega"), rs.getString("cnpj_entrega"),
						rs.getString("cep_entrega"), rs.getString("logradouro_entrega"),
						rs.getString("numero_entrega"), rs.getString("complemento_entrega"),
						rs.getString("bairro_entrega"), rs.getString("cidade_entrega"), rs.getString("uf_entrega"),
						rs.getString("referencia_entrega"), rs.getString("item_entrega"),
						rs.getString("pessoa_entrega"), rs.getString("observacao_entrega"),
						rs.getString("item_retorno"), rs.getString("retornar_para"),
						rs.getString("observacao_retorno"), rs.getString("pa"), rs.getBoolean("possui_retorno"),
						rs.getString("codigo_externo"), rs.getLong("codigo_pedido_entrega"),
						rs.getLong("codigo_entidade_juridica"), rs.getLong("codigo_cliente_delphi"),
						rs.getBigDecimal("valor_total"), rs.getLong("codigo_cliente"),
						rs.getLong("codigo_fornecedor"), rs.getBoolean("flag_os_mae"), rs.getLong("codigo_os_mae"),
						rs.getLong("situacao"), rs.getString("descricao_situacao"), rs.getLong("codigo_os_gerada"),
						rs.getLong("id_os_gerada")));

		return os;
	}
	
	@Transactional
	// pesquisa por ID da OS gerada
	public OrdemServicoConsumidor buscarPorIdOsGerada(Long idOsGerada) {
		// Uses the same mapping as buscarPorId, keyed by id_os_gerada. queryForObject requires
		// exactly one row: if no consumer row is linked to that order it throws
		// EmptyResultDataAccessException, and if more than one is linked it throws
		// IncorrectResultSizeDataAccessException.
		String sql = "select * from meb_os_consumidor where id_os_gerada = ?";

		OrdemServicoConsumidor os = jdbcTemplate.queryForObject(sql, new Object[] { idOsGerada },

				(rs, rowNum) -> new OrdemServicoConsumidor(rs.getLong("oid"), rs.getDate("data").toLocalDate(),
						rs.getTime("hora").toLocalTime(), rs.getTimestamp("criada_em").toLocalDateTime(),
						rs.getString("nome_apanha"), rs.getString("telefone_apanha"), rs.getString("cnpj_apanha"),
						rs.getString("cep_apanha"), rs.getString("logradouro_apanha"), rs.getString("numero_apanha"),
						rs.getString("complemento_apanha"), rs.getString("bairro_apanha"),
						rs.getString("cidade_apanha"), rs.getString("uf_apanha"), rs.getString("referencia_apanha"),
						rs.getString("item_apanha"), rs.getString("pessoa_apanha"), rs.getString("observacao_apanha"),
						rs.getString("nome_entrega"), rs.getString("telefone_entrega"), rs.getString("cnpj_entrega"),
						rs.getString("cep_entrega"), rs.getString("logradouro_entrega"),
						rs.getString("numero_entrega"), rs.getString("complemento_entrega"),
						rs.getString("bairro_entrega"), rs.getString("cidade_entrega"), rs.getString("uf_entrega"),
						rs.getString("referencia_entrega"), rs.getString("item_entrega"),
						rs.getString("pessoa_entrega"), rs.getString("observacao_entrega"),
						rs.getString("item_retorno"), rs.getString("retornar_para"),
						rs.getString("observacao_retorno"), rs.getString("pa"), rs.getBoolean("possui_retorno"),
						rs.getString("codigo_externo"), rs.getLong("codigo_pedido_entrega"),
						rs.getLong("codigo_entidade_juridica"), rs.getLong("codigo_cliente_delphi"),
						rs.getBigDecimal("valor_total"), rs.getLong("codigo_cliente"),
						rs.getLong("codigo_fornecedor"), rs.getBoolean("flag_os_mae"), rs.getLong("codigo_os_mae"),
						rs.getLong("situacao"), rs.getString("descricao_situacao"), rs.getLong("codigo_os_gerada"),
						rs.getLong("id_os_gerada")));

		return os;
	}

	@Transactional
	// pesquisa por ID da OS_Consumidor DTO
	public OrdemServicoConsumidorDTO buscarPorId2(Long id) {
		// Joins the consumer row to its generated order and to that order's paying entity. It
		// therefore finds nothing, and throws, until gravaNumeroOs has set id_os_gerada. With
		// select * over three tables, labels such as oid occur more than once. JDBC returns the
		// first column with a given label, so such labels resolve by the column order of the FROM
		// list.
		String sql = "select * from meb_os_consumidor oc, meb_ordemservico os, meb_entidadejuridica ej"
				+ " where oc.oid = ? and oc.id_os_gerada = os.oid and ej.oid = os.clientepagador";

		// Beyond the consumer fields, the extended DTO also receives the payer's nome, telefone
		// and cnpj and the order's plan, payer, services, scheduling flag, fretista and payment
		// location. A NULL datahora_agendamento is replaced by a fixed placeholder timestamp from
		// the code, so that argument is never null.
		OrdemServicoConsumidorDTO os = jdbcTemplate.queryForObject(sql, new Object[] { id },

				(rs, rowNum) -> new OrdemServicoConsumidorDTO(rs.getLong("oid"), rs.getDate("data").toLocalDate(),
						rs.getTime("hora").toLocalTime(), rs.getTimestamp("criada_em").toLocalDateTime(),
						rs.getString("nome_apanha"), rs.getString("telefone_apanha"), rs.getString("cnpj_apanha"),
						rs.getString("cep_apanha"), rs.getString("logradouro_apanha"), rs.getString("numero_apanha"),
						rs.getString("complemento_apanha"), rs.getString("bairro_apanha"),
						rs.getString("cidade_apanha"), rs.getString("uf_apanha"), rs.getString("referencia_apanha"),
						rs.getString("item_apanha"), rs.getString("pessoa_apanha"), rs.getString("observacao_apanha"),
						rs.getString("nome_entrega"), rs.getString("telefone_entrega"), rs.getString("cnpj_entrega"),
						rs.getString("cep_entrega"), rs.getString("logradouro_entrega"),
						rs.getString("numero_entrega"), rs.getString("complemento_entrega"),
						rs.getString("bairro_entrega"), rs.getString("cidade_entrega"), rs.getString("uf_entrega"),
						rs.getString("referencia_entrega"), rs.getString("item_entrega"),
						rs.getString("pessoa_entrega"), rs.getString("observacao_entrega"),
						rs.getString("item_retorno"), rs.getString("retornar_para"),
						rs.getString("observacao_retorno"), rs.getString("pa"), rs.getBoolean("possui_retorno"),
						rs.getString("codigo_externo"), rs.getLong("codigo_pedido_entrega"),
						rs.getLong("codigo_entidade_juridica"), rs.getLong("codigo_cliente_delphi"),
						rs.getBigDecimal("valor_total"), rs.getLong("codigo_cliente"),
						rs.getLong("codigo_fornecedor"), rs.getBoolean("flag_os_mae"), rs.getLong("codigo_os_mae"),
						rs.getLong("situacao"), rs.getString("descricao_situacao"), rs.getLong("codigo_os_gerada"),
						rs.getLong("id_os_gerada"), rs.getString("nome_solicitante"), rs.getString("nome"),
						rs.getString("telefone"), rs.getString("cnpj"), rs.getLong("planopagamento"),
						rs.getLong("clientepagador"), rs.getString("servicos"),
						rs.getTimestamp("datahora_agendamento") == null ? Timestamp.valueOf("1900-01-01 00:00:00").toLocalDateTime() : rs.getTimestamp("datahora_agendamento").toLocalDateTime(),
						rs.getBoolean("agendada"), rs.getLong("fretista"), rs.getInt("onde_receber_pagamento")));

		return os;
	}

	@Transactional
	// lista as OS filhas de uma OS mae
	public List<OrdemServicoConsumidor> listarOSPorOSMae(Long idMae) {
		// Returns the children of a mother order, meaning the rows whose codigo_os_mae is the
		// given oid, mapped partially by toOrdemServico. The mother itself is not included, and an
		// id with no children gives an empty list.
		List<OrdemServicoConsumidor> lista = new ArrayList<>();
		MapSqlParameterSource param = new MapSqlParameterSource();
		String query = " select * from meb_os_consumidor where codigo_os_mae = :mae ";

		param.addValue("mae", idMae);

		lista = this.namedJdbcTemplate.query(query, param,
				(ResultSet resultSet, int i) -> toOrdemServico(resultSet));

		return lista;
	}

	@Transactional
	// lista a OS mae e suas filhas para alteracao
	public List<ListarOsAlterarDto> listarOSAlterar(Long idMae) {
		// Returns the mother row and all its children in one list ordered by oid, because the :mae
		// parameter is compared with both oc.oid and codigo_os_mae.
		List<ListarOsAlterarDto> lista = new ArrayList<>();
		MapSqlParameterSource param = new MapSqlParameterSource();
		String query = " select oc.oid, " + 
				" oc.codigo_os_gerada, " + 
				" oc.id_os_gerada, " + 
				" oc.nome_entrega, " + 
				" oc.telefone_entrega, " + 
				" oc.logradouro_entrega, " + 
				" oc.numero_entrega, " + 
				" oc.complemento_entrega, " + 
				" oc.bairro_entrega, " + 
				" oc.cidade_entrega, " + 
				" oc.uf_entrega, " + 
				" oc.referencia_entrega, " + 
				" oc.cep_entrega, " + 
				" oc.item_entrega, " + 
				" oc.observacao_entrega, " + 
				" oc.codigo_cliente, " + 
				" oc.codigo_fornecedor, " + 
				" oc.situacao " + 
				" from meb_os_consumidor oc" + 
				" where oc.oid = :mae or codigo_os_mae = :mae " + 
				" order by oc.oid";

		param.addValue("mae", idMae);

		lista = this.namedJdbcTemplate.query(query, param,
				(ResultSet resultSet, int i) -> listarOsAlterarDto(resultSet));

		return lista;
	}
	
	private ListarOsAlterarDto listarOsAlterarDto(final ResultSet rs) throws SQLException {

		// Copies the selected delivery fields and ids by column name. NULL id columns, such as
		// id_os_gerada before gravaNumeroOs runs, become 0.
		final ListarOsAlterarDto os = new ListarOsAlterarDto();
		
		os.setOid(rs.getLong("oid"));
		os.setCodigoOsGerada(rs.getLong("codigo_os_gerada"));
		os.setIdOsGerada(rs.getLong("id_os_gerada"));
		os.setNomeClienteEntrega(rs.getString("nome_entrega"));
		os.setTelefoneClienteEntrega(rs.getString("telefone_entrega"));
		os.setLogradouroClienteEntrega(rs.getString("logradouro_entrega"));
		os.setNumeroClienteEntrega(rs.getString("numero_entrega"));
		os.setComplementoClienteEntrega(rs.getString("complemento_entrega"));
		os.setBairroClienteEntrega(rs.getString("bairro_entrega"));
		os.setCidadeClienteEntrega(rs.getString("cidade_entrega"));
		os.setUfClienteEntrega(rs.getString("uf_entrega"));
		os.setReferenciaClienteEntrega(rs.getString("referencia_entrega"));
		os.setCepClienteEntrega(rs.getString("cep_entrega"));
		os.setItemEntrega(rs.getString("item_entrega"));
		os.setObservacaoEntrega(rs.getString("observacao_entrega"));
		os.setCodigoCliente(rs.getLong("codigo_cliente"));
		os.setCodigoFornecedor(rs.getLong("codigo_fornecedor"));
		os.setSituacao(rs.getLong("situacao"));
		
		return os;
	}

	public OrdemServicoConsumidor toOrdemServicoFilha(final ResultSet rs) throws SQLException {

		// Maps a full meb_os_consumidor row with the same constructor and argument order as
		// buscarPorId. Any select that feeds this mapper must include every column named here, or
		// the lookup by label throws SQLException.
		OrdemServicoConsumidor os = new OrdemServicoConsumidor(rs.getLong("oid"), rs.getDate("data").toLocalDate(),
				rs.getTime("hora").toLocalTime(), rs.getTimestamp("criada_em").toLocalDateTime(),
				rs.getString("nome_apanha"), rs.getString("telefone_apanha"), rs.getString("cnpj_apanha"),
				rs.getString("cep_apanha"), rs.getString("logradouro_apanha"), rs.getString("numero_apanha"),
				rs.getString("complemento_apanha"), rs.getString("bairro_apanha"), rs.getString("cidade_apanha"),
				rs.getString("uf_apanha"), rs.getString("referencia_apanha"), rs.getString("item_apanha"),
				rs.getString("pessoa_apanha"), rs.getString("observacao_apanha"), rs.getString("nome_entrega"),
				rs.getString("telefone_entrega"), rs.getString("cnpj_entrega"), rs.getString("cep_entrega"),
				rs.getString("logradouro_entrega"), rs.getString("numero_entrega"),
				rs.getString("complemento_entrega"), rs.getString("bairro_entrega"), rs.getString("cidade_entrega"),
				rs.getString("uf_entrega"), rs.getString("referencia_entrega"), rs.getString("item_entrega"),
				rs.getString("pessoa_entrega"), rs.getString("observacao_entrega"), rs.getString("item_retorno"),
				rs.getString("retornar_para"), rs.getString("observacao_retorno"), rs.getString("pa"),
				rs.getBoolean("possui_retorno"), rs.getString("codigo_externo"), rs.getLong("codigo_pedido_entrega"),
				rs.getLong("codigo_entidade_juridica"), rs.getLong("codigo_cliente_delphi"),
				rs.getBigDecimal("valor_total"), rs.getLong("codigo_cliente"), rs.getLong("codigo_fornecedor"),
				rs.getBoolean("flag_os_mae"), rs.getLong("codigo_os_mae"), rs.getLong("situacao"),
				rs.getString("descricao_situacao"), rs.getLong("codigo_os_gerada"), rs.getLong("id_os_gerada"));

		return os;

	}

	public OrdemServicoConsumidor toOrdemServicoFilha2(final ResultSet rs) throws SQLException {

		// Extended mapping that also reads nome_solicitante, nome, telefone, cnpj, planopagamento
		// and clientepagador. The result set must therefore come from a join with the order and
		// entity tables like the one in buscarPorId2.
		OrdemServicoConsumidor os = new OrdemServicoConsumidor(rs.getLong("oid"), rs.getDate("data").toLocalDate(),
				rs.getTime("hora").toLocalTime(), rs.getTimestamp("criada_em").toLocalDateTime(),
				rs.getString("nome_apanha"), rs.getString("telefone_apanha"), rs.getString("cnpj_apanha"),
				rs.getString("cep_apanha"), rs.getString("logradouro_apanha"), rs.getString("numero_apanha"),
				rs.getString("complemento_apanha"), rs.getString("bairro_apanha"), rs.getString("cidade_apanha"),
				rs.getString("uf_apanha"), rs.getString("referencia_apanha"), rs.getString("item_apanha"),
				rs.getString("pessoa_apanha"), rs.getString("observacao_apanha"), rs.getString("nome_entrega"),
				rs.getString("telefone_entrega"), rs.getString("cnpj_entrega"), rs.getString("cep_entrega"),
				rs.getString("logradouro_entrega"), rs.getString("numero_entrega"),
				rs.getString("complemento_entrega"), rs.getString("bairro_entrega"), rs.getString("cidade_entrega"),
				rs.getString("uf_entrega"), rs.getString("referencia_entrega"), rs.getString("item_entrega"),
				rs.getString("pessoa_entrega"), rs.getString("observacao_entrega"), rs.getString("item_retorno"),
				rs.getString("retornar_para"), rs.getString("observacao_retorno"), rs.getString("pa"),
				rs.getBoolean("possui_retorno"), rs.getString("codigo_externo"), rs.getLong("codigo_pedido_entrega"),
				rs.getLong("codigo_entidade_juridica"), rs.getLong("codigo_cliente_delphi"),
				rs.getBigDecimal("valor_total"), rs.getLong("codigo_cliente"), rs.getLong("codigo_fornecedor"),
				rs.getBoolean("flag_os_mae"), rs.getLong("codigo_os_mae"), rs.getLong("situacao"),
				rs.getString("descricao_situacao"), rs.getLong("codigo_os_gerada"), rs.getLong("id_os_gerada"),
				rs.getString("nome_solicitante"), rs.getString("nome"), rs.getString("telefone"),
				rs.getString("cnpj"), rs.getLong("planopagamento"), rs.getLong("clientepagador"));

		return os;
	}
	
	@Transactional
	public OrdemServicoConsumidor alterarOSConsumidor(OrdemServicoConsumidor osAlterada) {
		MapSqlParameterSource param = new MapSqlParameterSource();
		// Overwrites one consumer row, found by oid, with the editable pickup, delivery and return
		// fields, the total, the return flag and the pickup supplier. Status, the links to the
		// generated order and to the mother, the entity and the creation data are not in the SET
		// list and keep their stored values. Null fields in the argument overwrite the stored
		// values with NULL.
		String update = "update meb_os_consumidor set " +
				"item_apanha = :item_apanha, " +
				"pessoa_apanha = :pessoa_apanha, " +
				"observacao_apanha = :observacao_apanha, " +
				"nome_entrega = :nome_entrega, " +
				"telefone_entrega = :telefone_entrega, " +
				"logradouro_entrega = :logradouro_entrega, " +
				"numero_entrega = :numero_entrega, " +
				"complemento_entrega = :complemento_entrega, " +
				"bairro_entrega = :bairro_entrega, " +
				"cidade_entrega = :cidade_entrega, " +
				"uf_entrega = :uf_entrega, " +
				"cep_entrega = :cep_entrega, " +
				"referencia_entrega = :referencia_entrega, " +
				"item_entrega = :item_entrega, " +
				"observacao_entrega = :observacao_entrega, " +
				"valor_total = :valor_total, " +
				"item_retorno = :item_retorno, " +
				"retornar_para = :retornar_para, " +
				"observacao_retorno = :observacao_retorno, " +
				"nome_apanha = :nome_apanha, " +
				"telefone_apanha = :telefone_apanha, " +
				"cnpj_apanha = :cnpj_apanha, " +
				"logradouro_apanha = :logradouro_apanha, " +
				"numero_apanha = :numero_apanha, " +
				"complemento_apanha = :complemento_apanha, " +
				"bairro_apanha = :bairro_apanha, " +
				"cidade_apanha = :cidade_apanha, " +
				"uf_apanha = :uf_apanha, " +
				"referencia_apanha = :referencia_apanha, " +
				"cep_apanha = :cep_apanha, " +
				"possui_retorno =:possuiRetorno, " +
				"pessoa_entrega = :pessoaEntrega, " +
				"codigo_fornecedor = :clienteApanha " +
				"where oid = :id";
		
		param.addValue("id", osAlterada.getOid());
		param.addValue("item_apanha", osAlterada.getItemApanha());
		param.addValue("pessoa_apanha", osAlterada.getPessoaApanha());
		param.addValue("observacao_apanha", osAlterada.getObservacaoApanha());
		param.addValue("nome_entrega", osAlterada.getNomeClienteEntrega());
		param.addValue("telefone_entrega", osAlterada.getTelefoneClienteEntrega());
		param.addValue("logradouro_entrega", osAlterada.getLogradouroClienteEntrega());
		param.addValue("numero_entrega", osAlterada.getNumeroClienteEntrega());
		param.addValue("complemento_entrega", osAlterada.getComplementoClienteEntrega());
		param.addValue("bairro_entrega", osAlterada.getBairroClienteEntrega());
		param.addValue("cidade_entrega", osAlterada.getCidadeClienteEntrega());
		param.addValue("uf_entrega", osAlterada.getUfClienteEntrega());
		param.addValue("cep_entrega", osAlterada.getCepClienteEntrega());
		param.addValue("referencia_entrega", osAlterada.getReferenciaClienteEntrega());
		param.addValue("item_entrega", osAlterada.getItemEntrega());
		param.addValue("observacao_entrega", osAlterada.getObservacaoEntrega());
		param.addValue("valor_total", osAlterada.getTotal());
		param.addValue("item_retorno", osAlterada.getItemRetorno());
		param.addValue("retornar_para", osAlterada.getRetornarPara());
		param.addValue("observacao_retorno", osAlterada.getObservacaoRetorno());
		param.addValue("nome_apanha", osAlterada.getNomeClienteApanha());
		param.addValue("telefone_apanha", osAlterada.getTelefoneClienteApanha());
		param.addValue("cnpj_apanha", osAlterada.getCnpjClienteApanha());
		param.addValue("logradouro_apanha", osAlterada.getLogradouroClienteApanha());
		param.addValue("numero_apanha", osAlterada.getNumeroClienteApanha());
		param.addValue("complemento_apanha", osAlterada.getComplementoClienteApanha());
		param.addValue("bairro_apanha", osAlterada.getBairroClienteApanha());
		param.addValue("cidade_apanha", osAlterada.getCidadeClienteApanha());
		param.addValue("uf_apanha", osAlterada.getUfClienteApanha());
		param.addValue("referencia_apanha", osAlterada.getReferenciaClienteApanha());
		param.addValue("cep_apanha", osAlterada.getCepClienteApanha());
		param.addValue("possuiRetorno", osAlterada.isPossuiRetorno());
		param.addValue("pessoaEntrega", osAlterada.getPessoaEntrega());
		param.addValue("clienteApanha", osAlterada.getCodigoFornecedor());
		
		// The affected-row count is ignored, so an unknown oid changes nothing without an error,
		// and the argument is returned unchanged either way.
		this.namedJdbcTemplate.update(update, param);
		
		return osAlterada;
		
	}
	
	//verifica se a os ainda está registrada
	public boolean verificarSeOsRegistrada(Long oid) {
		MapSqlParameterSource param = new MapSqlParameterSource();
		// Returns true only for status 1; status 18 and every other value give false.
		// queryForObject throws when the oid does not exist, and a NULL status fails when it is
		// unboxed for the comparison.
		String query = "select status from meb_ordemservico where oid= :oid";
		
		param.addValue("oid", oid);
		
		Long situacao = this.namedJdbcTemplate.queryForObject(query, param, Long.class);
		
		if (situacao == 1L) {
			return true;
		}
		return false;
	}
	
	
	@Transactional
	public OrdemServico alterarOrdemServico(OrdemServico ordemServicoAlterada) {
		MapSqlParameterSource param = new MapSqlParameterSource();
		// Updates an existing order, found by oid: its payer, plan, payment form, total, fretista,
		// scheduling, status, payment location, return flag, services and pickup entity. The
		// payer, form, plan, status and pickup entity must be non-null, because their getOid is
		// called while the parameters are bound.
		String update = "update meb_ordemservico " +
				"set nome_solicitante = :nome_solicitante, " +
				"clientepagador = :clientepagador, " +
				"planopagamento = :plano, " +
				"formapagamento = :forma, " +
				"valortotal = :valor, " +
				"fretista = :fretista, " +
				"datahora_agendamento = :dataHoraAgendamento, " +
				"agendada = :osAgendada, " +
				"status = :statusOs, " +
				"onde_receber_pagamento = :ondeReceberPagamento, " +
				"retorno = :existeRetorno, " +
				"servicos = :servicos, " + 
				"clienteapanha = :clienteApanha " + 
				" where oid = :id";
		
		param.addValue("id", ordemServicoAlterada.getOid());		
		param.addValue("nome_solicitante", ordemServicoAlterada.getNomeSolicitante());
		param.addValue("clientepagador", ordemServicoAlterada.getClientePagador().getOid());
		param.addValue("forma", ordemServicoAlterada.getForma().getOid());
		param.addValue("plano", ordemServicoAlterada.getPlano().getOid());
		param.addValue("valor", ordemServicoAlterada.getValorTotal());
		param.addValue("statusOs", ordemServicoAlterada.getStatus().getOid());
		param.addValue("existeRetorno", ordemServicoAlterada.getRetorno());
		param.addValue("servicos", ordemServicoAlterada.getServicos());
		// A missing fretista is stored as 0, not as NULL.
		if (ordemServicoAlterada.getFretista() == null ) {
			param.addValue("fretista", 0L);
		} else {
			param.addValue("fretista", ordemServicoAlterada.getFretista().getOid());
		}
		// A missing schedule stores NULL, which buscarPorId2 later maps to its placeholder
		// timestamp.
		if(ordemServicoAlterada.getDataHoraAgendamento() == null) {
			param.addValue("dataHoraAgendamento", null);
		}else {
			Timestamp dataHoraAgendamento = java.sql.Timestamp.valueOf(ordemServicoAlterada.getDataHoraAgendamento());
			param.addValue("dataHoraAgendamento", dataHoraAgendamento);
		}
		param.addValue("osAgendada", ordemServicoAlterada.isAgendada());
		param.addValue("ondeReceberPagamento", ordemServicoAlterada.getOndeReceberPagamento());
		param.addValue("clienteApanha", ordemServicoAlterada.getClienteApanha().getOid());

		// The stack trace is printed and the exception is rethrown. Because update throws a
		// runtime DataAccessException, the surrounding transaction rolls back.
		try {
			this.namedJdbcTemplate.update(update, param);
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return ordemServicoAlterada;
	}
	
	//lista os por plano de pagamento
	@Transactional
	public List<ListarOsPlanoPagamentoDto> listarOSPorPlano(Long planoPagamento, Long executora, LocalDate dataInicial, LocalDate dataFinal) {

		MapSqlParameterSource param = new MapSqlParameterSource();
		// Returns one entry per paying client that has status 6 or 10 orders on the plan within
		// the date range, sorted by the entity's razaosocial. valorTotal is a literal 0
		// placeholder; the real totals and counts are filled in by listarValorTotalOsPorEntidade.
		// The date filter uses datasolicitacao, the same column used by obtemValorTotalOs and
		// obtemQuantidadeTotalOs.
		String query = " select distinct(clientepagador) as codigoCliente, " //0
				+ " (select razaosocial from meb_entidadejuridica where oid=os.clientePagador) as nomeCliente, " //1
				+ " 0 as valorTotal "  //2
				+ " from meb_ordemservico os "
				+ " where os.executora = :executora "	
				+ " and os.planopagamento = :plano "
				+ " and (status=6 or status=10) "
				+ " and DATE(os.datasolicitacao) between :dataIni and :dataFim "			
				+ " order by nomeCliente ";
		
		param.addValue("executora", executora);
		param.addValue("plano", planoPagamento);
		param.addValue("dataIni", java.sql.Date.valueOf(dataInicial));
		param.addValue("dataFim", java.sql.Date.valueOf(dataFinal));
		
		// The list returned by the query is a mutable ArrayList, which
		// listarValorTotalOsPorEntidade relies on when it appends the totals entry.
		List<ListarOsPlanoPagamentoDto> lista = namedJdbcTemplate.query(query, param, (ResultSet resultSet, int i) -> listarOsPorPlanoDto(resultSet));
		
		return lista;
	}
	
	
	
	private ListarOsPlanoPagamentoDto listarOsPorPlanoDto(final ResultSet rs) throws SQLException {

		ListarOsPlanoPagamentoDto os = new ListarOsPlanoPagamentoDto();

		// Column labels are matched without regard to case, so these names resolve to the aliases
		// in the query.
		os.setValorTotal(rs.getDouble("valorTotal"));
		os.setOidClientePagador(rs.getLong("codigoCliente"));
		os.setNomeClientePagador(rs.getString("nomeCliente"));

		return os;

	}
	
	//lista valor total de todas as os por entidade e plano de pagamento
		@Transactional
		public List<ListarOsPlanoPagamentoDto> listarValorTotalOsPorEntidade(List<ListarOsPlanoPagamentoDto> relacaoOsPlano, Long plano, Long executora, LocalDate dataInicial, LocalDate dataFinal) {
			// Fills each client entry with its total and count, using two queries per client, then
			// appends a TOTAIS entry with oid 0 that holds the sums. For example, clients with
			// 100.0 across 2 orders and 50.5 in 1 order produce a final entry of 150.5 and 3. The
			// input list is changed in place and returned, so it must support add.
			double somaValorTotal = 0;		
			Long somaQuantidadeTotal = 0L;	
			
			for(int x = 0; x < relacaoOsPlano.size(); x++) {
				// Each client needs two database round trips. When the plan, entity and dates
				// match those used to build the list, the filters are the same as in
				// listarOSPorPlano, so every listed client has at least one matching order and the
				// sum is not NULL.
				double valorTotal = obtemValorTotalOs(executora, plano, relacaoOsPlano.get(x).getOidClientePagador(), dataInicial, dataFinal);
				Long quantidade = obtemQuantidadeTotalOs(executora, plano, relacaoOsPlano.get(x).getOidClientePagador(), dataInicial, dataFinal);
				relacaoOsPlano.get(x).setValorTotal(valorTotal);	
				relacaoOsPlano.get(x).setQuantidadeTotalOs(quantidade);
				somaValorTotal += valorTotal;
				somaQuantidadeTotal += quantidade;	
			}		
			
			ListarOsPlanoPagamentoDto somaValorTotalDto = new ListarOsPlanoPagamentoDto();
			
			somaValorTotalDto.setNomeClientePagador("TOTAIS");
			somaValorTotalDto.setOidClientePagador(0L);
			somaValorTotalDto.setValorTotal(somaValorTotal);
			somaValorTotalDto.setQuantidadeTotalOs(somaQuantidadeTotal);
			
			
			//adiciona ao último elemento da lista o valor total de todas as os do plano de pagamento escolhido
			relacaoOsPlano.add(somaValorTotalDto);
			
			return relacaoOsPlano;
		}
		
		
		public Double obtemValorTotalOs(Long executora, Long plano, Long cliente, LocalDate dataInicial, LocalDate dataFinal) {
			// Sums valortotal for one client, plan and entity over the inclusive date range. sum
			// returns NULL when nothing matches, and unboxing that into the double local throws
			// NullPointerException, so this is only asked for clients known to have matching
			// orders.
			MapSqlParameterSource param = new MapSqlParameterSource();
			String query = " select sum(valortotal) valorTotal " + " from meb_ordemservico "
					+ " where executora = :executora " + " and planopagamento = :plano "
					+ " and clientepagador = :cliente "
					+ " and DATE(datasolicitacao) between :dataIni and :dataFim "
					+ " and (status=6 or status=10) ";

			param.addValue("executora", executora);
			param.addValue("plano", plano);
			param.addValue("cliente", cliente);
			param.addValue("dataIni", java.sql.Date.valueOf(dataInicial));
			param.addValue("dataFim", java.sql.Date.valueOf(dataFinal));

			double valorTotal = this.namedJdbcTemplate.queryForObject(query, param, Double.class);

			return valorTotal;
		}

		
		
		public Long obtemQuantidadeTotalOs(Long executora, Long plano, Long cliente, LocalDate dataInicial, LocalDate dataFinal) {
			// Counts the same set of orders that obtemValorTotalOs sums; count(*) gives 0 rather
			// than NULL.
			MapSqlParameterSource param = new MapSqlParameterSource();
			String query = " select count(*) quantidade "
					+ " from meb_ordemservico "
					+ " where executora = :executora "
					+ " and planopagamento = :plano "
					+ " and DATE(datasolicitacao) between :dataIni and :dataFim "
					+ " and (status=6 or status=10) "
					+ " and clientepagador = :cliente ";
			
			param.addValue("executora", executora);
			param.addValue("plano", plano);	
			param.addValue("cliente", cliente);
			param.addValue("dataIni", java.sql.Date.valueOf(dataInicial));
			param.addValue("dataFim", java.sql.Date.valueOf(dataFinal));
			
			Long quantidadeTotalOs = this.namedJdbcTemplate.queryForObject(query, param, Long.class);
			
			return quantidadeTotalOs;
			
		}
		
		
		private ListarOsPlanoPagamentoDto listarOsPorPlanoValorTotalDto(final ResultSet rs) throws SQLException {

			// Fills the entry only when valorTotal is positive. A zero, negative or NULL total
			// (getDouble gives 0 for NULL) returns an entry with every field unset.
			ListarOsPlanoPagamentoDto os = new ListarOsPlanoPagamentoDto();
			
			if (rs.getDouble("valorTotal") >0) {
				os.setValorTotal(rs.getDouble("valorTotal"));
				os.setOidClientePagador(rs.getLong("codigoCliente"));
				os.setNomeClientePagador(rs.getString("nomeCliente"));
			}		
		
			return os;
		}
		
		
		//lista Ordem Servico por entidade juridica e plano de pagamento
		@Transactional
		public List<OrdemServicoClientePlanoDto> ordemServicoEntidadePlano(Long cliente, Long executora, Long plano) {
			
			// Lists the orders of one client, entity and plan that are in status 6 only (status 10
			// is not included), with no date limit, highest number first. The fretista name comes
			// from a subquery and is null when the order has no matching user.
			List<OrdemServicoClientePlanoDto> ordemServico = new ArrayList<>();
			
			MapSqlParameterSource param = new MapSqlParameterSource();
			String query = " select numeroos, datasolicitacao, (select nome from meb_usuario where oid=fretista) as fretista, valortotal " 
					+ " from meb_ordemservico "
					+ " where clientepagador= :cliente "
					+ " and executora= :executora "
					+ " and planopagamento = :plano  "
					+ " and status = :situacao "
					+ " order by numeroos desc ";
			
			param.addValue("cliente", cliente);
			param.addValue("executora", executora);
			param.addValue("plano", plano);
			param.addValue("situacao", 6);
			
			ordemServico = namedJdbcTemplate.query(query, param, (ResultSet resultSet, int i) -> listarOrdemServicoEntidadePlano(resultSet));
			
			return ordemServico;
		}
		
		private OrdemServicoClientePlanoDto listarOrdemServicoEntidadePlano(final ResultSet rs) throws SQLException {

			// Orders whose valortotal is zero or less still produce a list element, but with no
			// field set, so the list length equals the row count.
			OrdemServicoClientePlanoDto os = new OrdemServicoClientePlanoDto();
			
			if (rs.getDouble("valorTotal") >0) {
				os.setNumeroOs(rs.getLong("numeroos"));
				// datasolicitacao is read as text, so its format is whatever the driver produces
				// for that column type.
				os.setDataGeracao(rs.getString("datasolicitacao"));
				os.setNomeFretista(rs.getString("fretista"));
				os.setValor(rs.getDouble("valortotal"));
			}		
		
			return os;
		}
		
		/*************** relatorio de incentivo Fretista ************************/		
		
		//obtem fretistas que realizaram os em um determinado perido
		@Transactional
		public List<IncentivoFretistaDto> incentivoMotoboyPorData(Long executora, LocalDate dataInicial, LocalDate dataFinal){
			MapSqlParameterSource param = new MapSqlParameterSource();
			// Finds each user with perfil 4 belonging to the executing entity who was the fretista
			// on at least one status 6 or 10 order requested in the range, sorted by name. The two
			// methods that follow apply the same entity, status and date filters without the user
			// conditions.
			String query = " select distinct(os.fretista) as codigoFretista, " //0
					+ " usu.nome as nomeFretista, usu.matricula as matricula " //1
					+ " from meb_usuario usu, meb_ordemservico os " 
					+ " where usu.oid = os.fretista " 
					+ " and usu.entidade = os.executora " 
					+ " and os.executora = :entidadeExecutora " 
					+ " and usu.perfil = :perfilUsuario "
					+ " and DATE(datasolic) between :dataIni and :dataFim "
					+ " and (os.status = 6 or os.status = 10) " 
					+ " order by usu.nome ";
			
			param.addValue("entidadeExecutora", executora);
			param.addValue("perfilUsuario", 4);
			param.addValue("dataIni", java.sql.Date.valueOf(dataInicial));
			param.addValue("dataFim", java.sql.Date.valueOf(dataFinal));
			
			
			List<IncentivoFretistaDto> lista = this.namedJdbcTemplate.query(query, param, (ResultSet resultSet, int i) -> listaIncentivoFretista(resultSet));
			
			return lista;
		}
		
		private IncentivoFretistaDto listaIncentivoFretista(final ResultSet rs) throws SQLException {

			// matricula is read with getLong, so a NULL registration value shows as 0.
			final IncentivoFretistaDto incentivo = new IncentivoFretistaDto();
			
			incentivo.setOidFretista(rs.getLong("codigoFretista"));
			incentivo.setMatricula(rs.getLong("matricula"));
			incentivo.setNomeFretista(rs.getString("nomeFretista"));

			return incentivo;
			
		}
		
		public Double obtemValorTotalIncentivoFretista(Long executora, Long fretista, LocalDate dataInicial, LocalDate dataFinal) {
			MapSqlParameterSource param = new MapSqlParameterSource();
			// Sums the fretista's status 6 or 10 orders for the entity within the range. The sum
			// is NULL when no order matches, and unboxing it into double then throws. A fretista
			// returned by incentivoMotoboyPorData for the same entity and dates always has at
			// least one matching order, because that query applies these filters and more.
			String query = " select sum(valortotal) valorTotal  " 
					+ " from meb_ordemservico "  
					+ " where executora= :executora and fretista= :oidFretista " 
					+ " and (status=6 or status=10) " 
					+ " and DATE(datasolic) between :dataIni and :dataFim "; 

			param.addValue("executora", executora);
			param.addValue("oidFretista", fretista);
			param.addValue("dataIni", java.sql.Date.valueOf(dataInicial));
			param.addValue("dataFim", java.sql.Date.valueOf(dataFinal));

			double valorTotal = this.namedJdbcTemplate.queryForObject(query, param, Double.class);

			return valorTotal;
		}
	
		public Long obtemQuantidadeTotalOsFretista(Long executora, Long fretista, LocalDate dataInicial, LocalDate dataFinal) {
			MapSqlParameterSource param = new MapSqlParameterSource();
			String query = " select count(*) as quantidade "
					+ " from meb_ordemservico "
					+ " where executora = :executora "
					+ " and fretista = :oidFretista "
					+ " and (status=6 or status=10) "
					+ " and DATE(datasolic) between :dataIni and :dataFim ";
			
			param.addValue("executora", executora);
			param.addValue("oidFretista", fretista);	
			param.addValue("dataIni", java.sql.Date.valueOf(dataInicial));
			param.addValue("dataFim", java.sql.Date.valueOf(dataFinal));
			
			// Any exception is caught and reported as 0, so a database error and an empty period
			// look the same to the caller.
			Long quantidadeTotalOs = 0L;
			
			try {
			quantidadeTotalOs = this.namedJdbcTemplate.queryForObject(query, param, Long.class);
			}catch(Exception e) {
				quantidadeTotalOs = 0L;
			}
			
			return quantidadeTotalOs;	
		}
		
		
		@Transactional
		public List<OrdemServicoAnaliticaDto> consultaOrdemServicoAnalitica(Long executora, LocalDate dataInicial, LocalDate dataFinal){
			MapSqlParameterSource param = new MapSqlParameterSource();				
			// Builds the analytic report of the entity's status 6 or 10 orders requested in the
			// range, newest first. Each order is joined to its consumer row (matched by id, number
			// and entity), its requesting user, its plan, its paying entity and its receivable
			// titles. The inner join on meb_titulo_receber leaves out orders with no title and
			// repeats an order once for each title. Invoice data come from correlated subqueries
			// on the title's invoice and are null when it has none.
			String query = " select os1.oid, numeroos, datasolicitacao, valortotal, titulo.fatura as numeroFatura, " 
					+ "  (select dataregistro from meb_fatura where oid=titulo.fatura) as data_geracao_fatura, " 
					+ "  (select (select nome from meb_usuario where oid=usuario) from meb_fatura where oid=titulo.fatura) as atendente_faturamento, " 
					+ " os1.nome_solicitante as solicitante, usu.nome as atendente, " 
					+ " usu.nome as executante, plano.titulo as tituloPlanoPagamento, " 
					+ " '-' as tituloFormaPagamento, ent.nome as pagador, " 
					+ " coalesce((select (select titulo from meb_situacaofatura where oid=status) from meb_fatura where oid=titulo.fatura), '') as situacao_fatura, " 
					+ " (select data_baixa from meb_fatura where oid=titulo.fatura) as data_pagamento, " 
					+ " (select (select nome from meb_usuario where oid=usuario_baixa) from meb_fatura where oid=titulo.fatura) as usuario_baixa " 
					+ " from meb_os_consumidor os2, meb_ordemservico os1 " 
					+ " inner join meb_usuario as usu on usu.oid=os1.usuario " 
					+ " inner join meb_planopagamento as plano on plano.oid=os1.planopagamento " 
					+ " inner join meb_entidadejuridica as ent on ent.oid=os1.clientepagador " 
					+ " inner join meb_titulo_receber as titulo on titulo.ordem_servico_origem=os1.oid " 
					+ " where os1.executora = :entidadeExecutora " 
					+ " and DATE(os1.datasolic) between :dataIni and :dataFim and os1.oid = id_os_gerada " 
					+ " and numeroos = codigo_os_gerada " 
					+ " and os1.executora = codigo_entidade_juridica " 
					+ " and (status = 6 or status = 10) " 
					+ " order by os1.oid desc ";
		

			param.addValue("entidadeExecutora", executora);		
			param.addValue("dataIni", java.sql.Date.valueOf(dataInicial));
			param.addValue("dataFim", java.sql.Date.valueOf(dataFinal));
			Long quantidadeOs = 0L;
			Double valorTotalPeriodo = 0D;
			
			List<OrdemServicoAnaliticaDto> lista = this.namedJdbcTemplate.query(query, param, (ResultSet resultSet, int i) -> listarOrdemServicoAnalitica(resultSet, quantidadeOs, valorTotalPeriodo));
			
			return lista;
		}
		
		private OrdemServicoAnaliticaDto listarOrdemServicoAnalitica(final ResultSet rs, Long quantidadeTotalPeriodo, Double valorTotalPeriodo) throws SQLException {

			// atendente and executante both hold the requesting user's name, and formaPagamento
			// holds the literal '-', exactly as the query selects them. datasolicitacao must be
			// non-null, since SimpleDateFormat.format does not accept null.
			final OrdemServicoAnaliticaDto os = new OrdemServicoAnaliticaDto();
			os.setOidOs(rs.getLong("oid"));
			os.setNumeroOs(rs.getLong("numeroos"));			
			String pattern = "dd/MM/yyyy HH:mm:ss";
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);			
			os.setDataSolicitacao(simpleDateFormat.format(rs.getTimestamp("datasolicitacao")));
			os.setValorTotal(rs.getDouble("valortotal"));
			os.setSolicitante(rs.getString("solicitante"));
			os.setAtendente(rs.getString("atendente"));
			os.setExecutante(rs.getString("executante"));
			os.setPlanoPagamento(rs.getString("tituloPlanoPagamento"));
			os.setFormaPagamento(rs.getString("tituloFormaPagamento"));
			os.setClientePagador(rs.getString("pagador"));
			// numeroFatura is the title's invoice id; getLong reports a NULL id as 0. The invoice
			// dates below are formatted only when present and are otherwise left unset.
			os.setNumeroFatura(rs.getLong("numeroFatura"));
			if (rs.getTimestamp("data_geracao_fatura") != null) {
				os.setDataFaturamento(simpleDateFormat.format(rs.getTimestamp("data_geracao_fatura")));
			}		
			os.setAtendenteFaturamento(rs.getString("atendente_faturamento"));
			os.setSituacaoFatura((rs.getString("situacao_fatura")));
			if (rs.getTimestamp("data_pagamento") != null) {
				os.setDataPagamentoFatura(simpleDateFormat.format(rs.getTimestamp("data_pagamento")));
			}		
			os.setUsuarioPagamentoFatura(rs.getString("usuario_baixa"));
			

			return os;
		}
		
		
		//relatório de débitos movimento de crédito
		public double valorTotalDebitoMovimentoCredito(Long entidadeCliente, LocalDate dataInicial, LocalDate dataFinal) {
	
			MapSqlParameterSource param = new MapSqlParameterSource();
			// Computes a net balance of the client's credit movements in the date range, with both
			// ends included. CREDITO entries add their value and DEBITO entries subtract it; any
			// other type is ignored. Matching is exact and case-sensitive after trimming. Example:
			// CREDITO 100, DEBITO 30 and DEBITO 20 give 50. The result is 0 when there are no
			// movements.
			String query = " SELECT mc.oid, mc.data, mc.data_hora, mc.numero_documento, mc.valor_anterior, "  
					+ " mc.valor, mc.valor_posterior, mc.tipo_lancamento, mc.origem, mc.historico, ej.nome "  
					+ " FROM meb_movimento_credito mc, meb_entidadejuridica ej "  
					+ " WHERE mc.entidade = :entidadeCliente"
					+ " AND mc.data between :dataInicio and :dataFinal "  
					+ " AND mc.entidade = ej.oid "  
					+ " ORDER BY mc.data_hora ";
			
			param.addValue("entidadeCliente", entidadeCliente);		
			// The LocalDate bounds are bound directly rather than through java.sql.Date.valueOf as
			// in the other methods, which leaves the conversion to the JDBC driver.
			param.addValue("dataInicio", dataInicial);
			param.addValue("dataFinal", dataFinal);
			double valorTotalDebito = 0D;
			
			try {
			List<MovimentoCreditoCliente> movimentoCredito = this.namedJdbcTemplate.query(query, param, (ResultSet resultSet, int i) -> movimentoCreditoDTO(resultSet));
			
						
			// Rows arrive in data_hora order, but the running sum does not depend on that order.
			for(int x = 0; x < movimentoCredito.size(); x++) {
				if (movimentoCredito.get(x).getTipo_lancamento().trim().equals("CREDITO")) {
					valorTotalDebito += movimentoCredito.get(x).getValor();
				}
				if (movimentoCredito.get(x).getTipo_lancamento().trim().equals("DEBITO")) {
					valorTotalDebito -= movimentoCredito.get(x).getValor();
				}
			}
			}catch(Exception e){
				throw e;
			}
			return valorTotalDebito;
		
		}
		
		
		private MovimentoCreditoCliente movimentoCreditoDTO(final ResultSet rs) throws SQLException {

			// data and data_hora are kept in the driver's text form. Amounts come through
			// getDouble, so NULL values become 0 and do not change the balance.
			final MovimentoCreditoCliente movimentoCredito = new MovimentoCreditoCliente();
			
			movimentoCredito.setOid(rs.getLong("oid"));
			movimentoCredito.setData(rs.getString("data"));
			movimentoCredito.setData_hora(rs.getString("data_hora"));
			movimentoCredito.setNumero_documento(rs.getString("numero_documento"));
			movimentoCredito.setValor_anterior(rs.getDouble("valor_anterior"));
			movimentoCredito.setValor(rs.getDouble("valor"));
			movimentoCredito.setValor_posterior(rs.getDouble("valor_posterior"));
			movimentoCredito.setTipo_lancamento(rs.getString("tipo_lancamento"));
			movimentoCredito.setOrigem(rs.getString("origem"));
			movimentoCredito.setHistorico(rs.getString("historico"));
			movimentoCredito.setNome(rs.getString("nome"));

			return movimentoCredito;

		}

}
