/*
 * Handles PedidoEntrega records: listing, lookup and deletion go straight to
 * PedidoEntregaRepository, while coordinate filling, address completion, dispatch and map output
 * add logic around it. CepService supplies addresses and coordinates by CEP, with obterPorCep
 * tried first and the "lat,long" text of obterLatLong as the fallback. despachar turns a pedido
 * into persisted records in a fixed order: a delivery EntidadeJuridica when none matches, an
 * OrdemServico, an OrdemServicoConsumidor and finally the pedido itself carrying its ordemFilha.
 * obterPosicaoPedidos emits JavaScript source declaring a locais array, passing every text field
 * through escaparJs.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.Endereco;
import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.ItemAtendimento;
import br.com.vallavia.meb.model.OrdemServico;
import br.com.vallavia.meb.model.PedidoEntrega;
import br.com.vallavia.meb.model.PlanoPagamento;
import br.com.vallavia.meb.model.ProdutoAtendimento;
import br.com.vallavia.meb.model.RamoAtividade;
import br.com.vallavia.meb.model.RegraPreco;
import br.com.vallavia.meb.model.SituacaoCliente;
import br.com.vallavia.meb.model.SituacaoOrdemServico;
import br.com.vallavia.meb.model.TipoEntidade;
import br.com.vallavia.meb.model.Usuario;
import br.com.vallavia.meb.model.os.OrdemServicoConsumidor;
import br.com.vallavia.meb.repository.PedidoEntregaRepository;
import br.com.vallavia.meb.service.os.OrdemServicoSaeService;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PedidoEntregaServiceImpl implements PedidoEntregaService {

	@Autowired
	private PedidoEntregaRepository repository;
	
	@Autowired
	private UsuarioService usuarioService;
	
	@Autowired
	private EntidadeJuridicaService entidadeService;
	
	@Autowired
	private AreaGeograficaService areaService;
	
	@Autowired
	private TipoEntidadeService tipoService;
	
	@Autowired
	private RamoAtividadeService ramoService;
	
	@Autowired
	private PerfilDeAcessoService perfilService;
	
	@Autowired
	private OrdemServicoService ordemService;
	
	@Autowired
	OrdemServicoSaeService osConsumidorService;
	
	@Autowired
	private FormaPagamentoService formaService;
	
	/**
	 * Source of addresses and coordinates by CEP for listarTodosAnteriores, salvar and
	 * obterPosicaoPedidos.
	 */
	@Autowired
	private CepService cepService;
	
	@Autowired
	private ClienteService clienteService;

	@Override
	public List<PedidoEntrega> listarTodos(Long entidade, Long fretistaId, String infoPedido, Date data) {
		return repository.listarTodos(entidade, fretistaId, infoPedido, data);
	}

	@Override
	public List<PedidoEntrega> listarTodosAnteriores(Long entidade, Long pedidoId, Long fretistaId, Date data) {
		// The repository list is returned whole; lookup failures never drop a pedido, they only
		// leave its latitude and longitude as they were.
		List<PedidoEntrega> pedidos = repository.listarTodosAnteriores(entidade, pedidoId, fretistaId, data);
		
		try {
			int i = 1;
			String latlong = "";
			for(PedidoEntrega pedido: pedidos){
				try {
					Endereco endereco = new Endereco();
					try {
						// Any exception from obterPorCep, including a null endereco failing at
						// getLatitude, falls through to obterLatLong in the catch below.
						endereco = cepService.obterPorCep(pedido.getCep());
						if(endereco.getLatitude() != null && endereco.getLatitude().length() > 0)
						{	
							pedido.setLatitude(endereco.getLatitude());
							pedido.setLongitude(endereco.getLongitude());
						}
						else{
							latlong = cepService.obterLatLong(pedido.getCep());
							// The reply is split on commas, e.g. "-8.05,-34.9" gives latitude
							// "-8.05" and longitude "-34.9"; a reply without a comma makes gps[1]
							// throw, which goes to the catch below.
							String[] gps = latlong.split(",");
							pedido.setLatitude(gps[0].toString());
							pedido.setLongitude(gps[1].toString());
						}
					}
					catch(Exception err){
						// Second attempt; an IOException here skips only this pedido, while any
						// other exception, such as a reply without a comma, reaches the outer
						// catch and stops filling the remaining pedidos.
						latlong = cepService.obterLatLong(pedido.getCep());
						String[] gps =latlong.split(",");
						pedido.setLatitude(gps[0].toString());
						pedido.setLongitude(gps[1].toString());				
					}
				}		
				catch (IOException e) {
					;
				}
			}	
		} catch (Exception e) {
			;
		}
		
		return pedidos;
	}

	@Override
	public PedidoEntrega salvar(PedidoEntrega pedido) {
		// Only a pedido without endereco text gets its address completed; any failure while doing
		// so is ignored and the pedido is saved as it is.
		if (pedido.getEndereco() == null || pedido.getEndereco().isEmpty()) {
			try {
				String cep = pedido.getCep();
				// A CEP without a hyphen gets one after its fifth character, e.g. 50030230 becomes
				// 50030-230, and is stored even if the lookup below fails; a null CEP or one
				// shorter than five characters throws and leaves endereco unset.
				if(!cep.contains("-"))
				{
					StringBuilder str=new StringBuilder(cep);
					str.insert (5,"-");
					cep = str.toString();
					pedido.setCep(cep);
					}
		        
				Endereco endereco =  cepService.obterPorCep(pedido.getCep()); 
				// Address text takes the form logradouro, bairro, cidade - uf - cep, built from
				// the lookup result.
				String logradouro = endereco.getLogradouro() + ", " + endereco.getBairro() + ", " + endereco.getCidade() + " - " + endereco.getUf() + " - " + endereco.getCep() ;
				pedido.setEndereco(logradouro);
			}
			catch(Exception e){
				;
			}
		}
		return repository.salvar(pedido);
	}

	@Override
	public PedidoEntrega despachar(PedidoEntrega pedido, Usuario fretista, PlanoPagamento planoPagamento, Usuario usuarioLogado) {	
		// The fretista's own entity decides how a newly created delivery entity is named: true
		// uses the name after the code, false uses nome - cep - numero.
		boolean gravaNomeCliente = fretista.getEntidade().isGravaNomeCliente();
		
		String nomeCliente = pedido.getNome();
		
		String nomeFormatado = null;
		String codigoCliente = null;
		
		try {
			// Pedido names are read as codigo-nome split at the first hyphen: "123-Maria" gives
			// codigoCliente "123"; with no hyphen indexOf is -1, subSequence throws and
			// codigoCliente stays null.
			codigoCliente = (String) nomeCliente.subSequence(0, nomeCliente.indexOf("-"));
			nomeFormatado = (String)nomeCliente.subSequence(nomeCliente.indexOf("-"), nomeCliente.length());
		} catch (Exception e) {
			System.err.println("An exception was thrown");
		}
		
		try {

			// Replaces the value from the block above with the text after the first hyphen, so
			// "123-Maria" gives "Maria"; with no hyphen indexOf + 1 is 0 and the whole name is
			// kept.
			nomeFormatado = (String)nomeCliente.subSequence(nomeCliente.indexOf("-") + 1, nomeCliente.length());
		} catch (Exception e) {
			System.err.println("An exception was thrown");
		}
		
		EntidadeJuridica entidadeEntrega = null;
		try {
			// A null or non-numeric code, e.g. "Maria" from "Maria-Silva", makes parseLong throw
			// and leaves entidadeEntrega null, so a new entity is created below.
			Long idCliente = Long.parseLong(codigoCliente);
			if (idCliente != null) {
				entidadeEntrega = entidadeService.buscarPorId(idCliente);
			}
		} catch (Exception e) {
			System.err.println("An exception was thrown");
		}

		EntidadeJuridica cliente = new EntidadeJuridica();

		// Runs when no entity matched the code, including when buscarPorId returned null; the
		// fields below mix fixed values with data from the pedido.
		if (entidadeEntrega == null) {
			// ENTIDADE JURIDICA
			String nome = pedido.getNome() + " - " + pedido.getCep() + " - " + pedido.getNumero();

			if (!gravaNomeCliente) {
				cliente.setNome(nome);
			} else {
				cliente.setNome(nomeFormatado);
			}

			// cnpj
			cliente.setCnpj("000000");

			// area geografica
			cliente.setAreaGeografica(areaService.buscarPorId(1l));

			// celular
			cliente.setCelular(pedido.getTelefone());

			// chave de acesso
			cliente.setChaveAcesso(0l);

			// email
			cliente.setEmail(pedido.getEmail());

			// entidade gestora
			cliente.setEntidadeGestora(pedido.getExecutora());

			// data de fundacao
			cliente.setFundacao(LocalDate.now());

			// latitude
			cliente.setLatitude("");

			// longitude
			cliente.setLongitude("");

			// cep
			cliente.setCep(pedido.getCep());

			// bairro
			cliente.setBairro("");

			// cidade
			cliente.setCidade("");

			// complemento
			cliente.setComplemento("");

			// numero
			cliente.setNumero("0");

			// referencia
			cliente.setReferencia("");

			// plano
			cliente.setPlano(19l);
			
			// REGRA PREÇO
			RegraPreco regraPreco = new RegraPreco();
			regraPreco.setId(1l);
			cliente.setRegra(regraPreco);

			// situacao
			SituacaoCliente situacaoCliente = new SituacaoCliente();
			situacaoCliente.setOid(1l);
			cliente.setSituacao(situacaoCliente);

			// uf
			cliente.setUf("");
			String logradouro;

			// Logradouro is "endereco , numero cep" from the pedido, while bairro, cidade and uf
			// stay empty.
			logradouro = pedido.getEndereco() + " , " + pedido.getNumero() + " " + pedido.getCep();

			// logradouro
			cliente.setLogradouro(logradouro);

			// ramo de atividade
			try {
				// When the lookup throws, an unsaved RamoAtividade with oid 1 and an empty title
				// is attached instead.
				cliente.setRamoAtividade(ramoService.buscarPorId(1l));
			} catch (Exception err) {
				RamoAtividade ramo = new RamoAtividade();
				ramo.setOid(1l);
				ramo.setTitulo("");
				cliente.setRamoAtividade(ramo);
			}

			if (!gravaNomeCliente) {
				cliente.setRazaoSocial(nome);
				cliente.setResponsavel(nome);
			} else {
				cliente.setRazaoSocial(nomeFormatado);
				cliente.setResponsavel(nomeFormatado);
			}
			// telefone
			cliente.setTelefone(pedido.getTelefone());

			// tipo entidade
			TipoEntidade tipo = new TipoEntidade();
			tipo.setOid(4l);
			cliente.setTipoEntidade(tipo);

			// The created entity is marked with gravaNomeCliente false whatever the fretista's
			// entity holds.
			cliente.setGravaNomeCliente(false);
			// Reassigned to what salvar returns, so the OrdemServico below refers to the saved
			// entity.
			cliente = entidadeService.salvar(cliente);
		}

		// ORDEM DE SERVIÇO
		OrdemServico ordemservico = new OrdemServico();

		// entidade gestora
		ordemservico.setExecutora(pedido.getExecutora());

		// cliente apanha
		ordemservico.setClienteApanha(pedido.getExecutora());

		// cliente da OS
		ordemservico.setClienteOS(pedido.getExecutora());

		// cliente pagador da OS
		ordemservico.setClientePagador(pedido.getExecutora());

		// cliente de entrega
		if (entidadeEntrega == null) {
			ordemservico.setClienteEntrega(cliente);

		} else {
			ordemservico.setClienteEntrega(entidadeEntrega);
		}

		// data de execução
		ordemservico.setDataExecucao(pedido.getData());

		// data de solicitacao
		ordemservico.setDataSolicitacao(LocalDateTime.now());
		// despachada
		ordemservico.setDespachada(false);

		// faturado
		ordemservico.setFaturado(false);

		// forma de pagamento
		ordemservico.setForma(formaService.buscarPorId(27l));

		// fretista
		ordemservico.setFretista(fretista);

		// plano de pagamento
		ordemservico.setPlano(planoPagamento);

		// usuario
		ordemservico.setUsuario(pedido.getUsuario());

		// valor total
		ordemservico.setValorTotal(pedido.getValor());

		// status da OS
		SituacaoOrdemServico status = new SituacaoOrdemServico();
		status.setOid(1l);
		ordemservico.setStatus(status);

		// retorno = false
		ordemservico.setRetorno(false);

		// previsão de atendimento
		Long previsaoAtendimento = 120l;
		ordemservico.setPrevisaoAtendimento(previsaoAtendimento);

		// objeto
		ordemservico.setObjeto(pedido.getObjeto());

		// código externo
		ordemservico.setPedidoExterno(pedido.getCodigo());

		// observacao
		ordemservico.setObservacao(pedido.getObservacao());

		// prestação de contas
		ordemservico.setPrestacaoConta(false);

		ordemservico.setOidPai(0l);

		ordemservico.setSolicitante(pedido.getUsuario());

		// produto e item fixos
		ProdutoAtendimento produto = new ProdutoAtendimento();
		produto.setOid(1l);
		ordemservico.setProduto(produto);
		ItemAtendimento item = new ItemAtendimento();
		item.setOid(1l);
		ordemservico.setItem(item);

		ordemservico.setHoraPrevisaoAtendimento(pedido.getData());
		// Solicitante and usuario were set from pedido.getUsuario() above; these later calls
		// replace them, so the saved OrdemServico carries the fretista as solicitante and
		// usuarioLogado as usuario.
		ordemservico.setSolicitante(fretista);
		ordemservico.setUsuario(usuarioLogado);
		ordemservico.setServicos("AE");

		// grava a ordem
		OrdemServico retornoOsGravada = ordemService.salvar(ordemservico);

		// Mirrors the OrdemServico: the pickup side comes from the pedido's executora, the
		// delivery side from the clienteEntrega chosen above.
		OrdemServicoConsumidor os = new OrdemServicoConsumidor();

		os.setNomeClienteApanha(pedido.getExecutora().getNome());
		os.setTelefoneClienteApanha(pedido.getExecutora().getTelefone());
		os.setCnpjClienteApanha(pedido.getExecutora().getCnpj());

		os.setCepClienteApanha(pedido.getExecutora().getCep());
		os.setLogradouroClienteApanha(pedido.getExecutora().getLogradouro());
		os.setNumeroClienteApanha(pedido.getExecutora().getNumero());
		os.setComplementoClienteApanha(pedido.getExecutora().getComplemento());
		os.setBairroClienteApanha(pedido.getExecutora().getBairro());
		os.setReferenciaClienteApanha(pedido.getExecutora().getReferencia());

		os.setItemApanha(ordemservico.getItem().getTitulo());
		os.setPessoaApanha(ordemservico.getClienteApanha().getNome());
		os.setObservacaoApanha(ordemservico.getObservacao());

		os.setNomeClienteEntrega(ordemservico.getClienteEntrega().getNome());
		os.setTelefoneClienteEntrega(ordemservico.getClienteEntrega().getTelefone());
		os.setCnpjClienteEntrega(ordemservico.getClienteEntrega().getCnpj());

		os.setCepClienteEntrega(ordemservico.getClienteEntrega().getCep());
		os.setLogradouroClienteEntrega(ordemservico.getClienteEntrega().getLogradouro());
		os.setNumeroClienteEntrega(ordemservico.getClienteEntrega().getNumero());
		os.setComplementoClienteEntrega(ordemservico.getClienteEntrega().getComplemento());
		os.setBairroClienteEntrega(ordemservico.getClienteEntrega().getBairro());
		os.setReferenciaClienteEntrega(ordemservico.getClienteEntrega().getReferencia());

		os.setItemEntrega(ordemservico.getServicos());
		os.setPessoaEntrega(ordemservico.getClienteEntrega().getNome());
		os.setObservacaoEntrega(ordemservico.getObservacao());

		os.setItemRetorno(null);
		os.setRetornarPara(null);
		os.setObservacaoRetorno(null);
		os.setPa(null);

		os.setCodigoCliente(0L);
		os.setCodigoFornecedor(0L);

		// Date, time and creation stamp use the America/Recife zone, whereas dataSolicitacao above
		// used the JVM default zone.
		ZoneId zone = ZoneId.of("America/Recife");
		os.setData(LocalDate.now(zone));
		os.setHora(LocalTime.now(zone));
		os.setCriadaEm(LocalDateTime.now(zone));
		
		// getValorTotal holds pedido.getValor(), so a pedido without valor makes doubleValue throw
		// here.
		os.setTotal(new BigDecimal(ordemservico.getValorTotal().doubleValue()));
		os.setCodigoEntidadeJuridica(ordemservico.getExecutora().getOid());
		os.setOsMae(true);

		// inserindo a OS do consumidor
		Long oidOsConsumidor = osConsumidorService.inserirOS(os);
		
		// inserirOS must run first: its returned oid, together with the number and oid of the
		// saved OrdemServico, is set on os before gravaNumeroOs receives it.
		os.setOid(oidOsConsumidor);
		os.setCodigoOsGerada(retornoOsGravada.getNumeroOS());
		os.setIdOsGerada(retornoOsGravada.getOid());
		
		// atualizando o No. de OS gerada
		osConsumidorService.gravaNumeroOs(os);

		// Ordem de serviço filha
		pedido.setOrdemFilha(retornoOsGravada);
		
		// The pedido is stored through despachar only after both records exist, carrying the saved
		// OrdemServico as ordemFilha.
		return repository.despachar(pedido);

	}

	@Override
	public PedidoEntrega buscarPorId(Long id) {
		return repository.buscarPorId(id);
	}

	@Override
	public void deletarPorId(Long id) {
		this.repository.deletarPorId(id);
	}

	@Override
	public String obterPosicaoPedidos(Long entidade, Long fretistaId, String infoPedido, Date data, Long pedidoId) {
		// Entries take the form ['codigo',lat,long,status,statusOS, 'cliente','fretista',
		// 'titulo',ordem] and are joined by commas inside var locais = [ ... ];.
		String posicoes = "var locais = [";
		try {
			List<PedidoEntrega> pedidos;
			
			// A positive pedidoId narrows the list through listarTodosPorPacote; a null pedidoId
			// throws on unboxing and the outer catch yields var locais = [];.
			if(pedidoId > 0l)
				pedidos = repository.listarTodosPorPacote(entidade, fretistaId, infoPedido, data, pedidoId);
			else
				pedidos = repository.listarTodos(entidade, fretistaId, infoPedido, data);
			
			int i = 1;
			for(PedidoEntrega pedido: pedidos){
				try {
					String latlong = "";					
					Endereco endereco = new Endereco();
					try {
						endereco = cepService.obterPorCep(pedido.getCep());
						if(endereco.getLatitude() != null && endereco.getLatitude().length() > 0)
							latlong = endereco.getLatitude() + "," + endereco.getLongitude();
						else							
							latlong = cepService.obterLatLong(pedido.getCep());

					}
					catch(Exception err){
						latlong = cepService.obterLatLong(pedido.getCep());
					}

					String statusOS = "1";
					String statusOSTitulo = "Não Despachado";
					String clienteOS = pedido.getNome() + " - " + pedido.getCep() + " - " + pedido.getNumero();
					String fretistaOS = "A Definir";
					
					// Only status 2 takes status, title, client and fretista from the ordemFilha;
					// if a getter on that chain throws, values already assigned stay and the rest
					// keep the defaults above. A null status throws outside the IOException catch
					// and ends the loop.
					if(pedido.getStatus() == 2l)
					{
						try{
							statusOS = pedido.getOrdemFilha().getStatus().getOid().toString();
							statusOSTitulo = pedido.getOrdemFilha().getStatus().getTitulo();
							clienteOS = pedido.getOrdemFilha().getClienteEntrega().getNome();
							fretistaOS = pedido.getOrdemFilha().getFretista().getNome();
						}catch(Exception e){;}
					}
					
					// Pedidos without a comma in latlong are left out; latlong, status values and
					// ordem go in as they are, text fields through escaparJs.
					if(latlong.contains(",")){
						posicoes = posicoes + "['" + escaparJs(pedido.getCodigo()) + "'," + latlong + "," + pedido.getStatus().toString() + "," + statusOS + ", '" + 
											escaparJs(clienteOS) + "','" + escaparJs(fretistaOS) + "', '" + 
											escaparJs(statusOSTitulo) + "'," + pedido.getOrdem() + "],";
						i++;
						// i starts at 1 and counts written entries, so the loop stops after the
						// 89th.
						if (i > 89) break;
					}
				}
				catch (IOException e) {
					;
				}
				
			}
			
		} catch (Exception e) {
			;
		}
		
		// Every entry ends with a comma, so this drops the last one; with no entries the prefix
		// has no comma and the result is var locais = [];.
		if(posicoes.contains(",")){
			posicoes = posicoes.substring(0, posicoes.length() - 1);
		}
		
		posicoes = posicoes + "];";
		return posicoes;
	}

	private static String escaparJs(Object valor) {
		String texto = String.valueOf(valor);
		StringBuilder sb = new StringBuilder(texto.length());
		for (char c : texto.toCharArray()) {
			if (Character.isLetterOrDigit(c) || c == ' ' || c == '-' || c == ',' || c == '.') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
}
