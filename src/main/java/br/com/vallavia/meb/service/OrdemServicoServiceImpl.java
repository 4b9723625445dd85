/*
 * Runs service-order operations on top of OrdemServicoRepository. Saving picks insert or update by
 * oid. Payment saving first totals each service's base value plus the area and plan surcharges.
 * Dispatch sets the pick-up heading flag from the assigned fretista. A map builder turns orders
 * with coordinates into a JavaScript array literal. The remaining methods forward to the
 * repository or test scheduling and fretista conditions on a single order.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.Fretista;
import br.com.vallavia.meb.model.OrdemServico;
import br.com.vallavia.meb.model.Servico;
import br.com.vallavia.meb.repository.OrdemServicoRepository;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class OrdemServicoServiceImpl implements OrdemServicoService{

	@Autowired
	private OrdemServicoRepository repository;
	
	@Autowired
	private OrdemServicoItemService servicoItemService;
	
	@Autowired
	private ServicoService servicoService;
	
	@Autowired
	private PlanoPagamentoService planoService;
	
	@Autowired
	private FormaPagamentoService formaService;
	
	@Autowired
	private AreaGeograficaService areaService;
	
	@Autowired
	private FretistaService fretistaService;
	
	@Override
	public List<OrdemServico> listarTodas(Long entidade, Optional<Long> numero, Optional<Long> status, Optional<Date> data, Optional<Long> fretistaid) {
		return this.repository.listarTodos(entidade, numero, status, data, fretistaid);
	}
	
	@Override
	public List<OrdemServico> listarTodasADespachar(Long entidade, Long status) {
		return this.repository.listarTodasADespachar(entidade, status);
	}

	@Override
	public List<OrdemServico> listarTodasPorEntidadeClientePagador(Long entidade, Long clientePagador) {
		return this.repository.listarTodasPorEntidadeClientePagador(entidade, clientePagador);
	}
	
	/**
	 * A null oid makes longValue throw; the exception is caught and treated as 0, so both null and
	 * 0 insert, while any other oid updates. After an insert, the generated OID and order number
	 * are printed to standard output.
	 */
	@Override
	public OrdemServico salvar(OrdemServico ordemservico) {
		Long codos = 0L;
		
		try {
			codos = ordemservico.getOid();
			codos = codos.longValue();
		} catch (Exception err) {
			codos = 0L;
		}
		if (codos.longValue() == 0L) {
			//executa insert
			OrdemServico os = this.repository.insert(ordemservico);
			System.out.println("OID: "+ os.getOid());
			System.out.println("Numero: "+ os.getNumeroOS());
			return os;
		} else{
			//executa update
			return this.repository.update(ordemservico);
		}
	}

	@Override
	public OrdemServico salvarCliente(OrdemServico ordemservico){
		return this.repository.salvarCliente(ordemservico);
	}

	@Override
	public OrdemServico salvarClienteApanha(OrdemServico ordemservico){
		return this.repository.salvarClienteApanha(ordemservico);
	}

	@Override
	public OrdemServico salvarClienteEntrega(OrdemServico ordemservico){
		return this.repository.salvarClienteEntrega(ordemservico);
	}

	@Override
	public OrdemServico salvarClientePagador(OrdemServico ordemservico){
		return this.repository.salvarClientePagador(ordemservico);
	}

	/**
	 * For each service the total adds base × (apanha area % + entrega area % + plan %) / 100 to
	 * the base. For example, base 100 with surcharges of 10, 5 and 20 gives 135, and two such
	 * services give 270. An order with no services gets 0.0. The apanha and entrega clients with
	 * their areas, and the plan, must be present, since their getters are followed without checks.
	 */
	@Override
	public OrdemServico salvarPagamento(OrdemServico ordemservico){
		Double valortotal = 0.0;
		Double valorservico = 0.0;
		Double valorareacliente = 0.0;
		Double valorareaentrega = 0.0;
		Double valorplano = 0.0;
		Double valorforma = 0.0;

		//Soma o valor base de cada serviço da OS com os acréscimos das áreas de apanha e entrega e do plano.
		List<Servico> servicos = servicoService.listarTodosPorOS(ordemservico.getExecutora(), ordemservico.getOid());
		for (Servico servico : servicos) {
			//calcular servicos da OS
			valorservico = servico.getValorbase();
			valorareacliente = valorservico * areaService.buscarPorId(ordemservico.getClienteApanha().getAreaGeografica().getOid()).getAcrescimo()/100;
			valorareaentrega = valorservico * areaService.buscarPorId(ordemservico.getClienteEntrega().getAreaGeografica().getOid()).getAcrescimo()/100;
			valorplano = valorservico * planoService.buscarPorId(ordemservico.getPlano().getOid()).getAcrescimo()/100;
			// The payment-form share is fixed at zero, so the form of payment does not change the
			// total.
			valorforma = 0.0;
			

			valorservico = valorservico + valorareacliente + valorareaentrega 
										+ valorplano + valorforma;
			valortotal = valortotal + valorservico;
		}
		ordemservico.setValorTotal(valortotal);

		return this.repository.salvarPagamento(ordemservico);
	}

	/**
	 * rumoApanha is cleared first so it stays false whenever the lookup fails: a missing fretista,
	 * an unknown id or a null flag throws inside the try and is swallowed. The repository dispatch
	 * runs in every case.
	 */
	@Override
	public OrdemServico despachar(OrdemServico ordemservico){
		
		try {
			// ativa o rumo da apanha quando o fretista o tem habilitado
			ordemservico.setRumoApanha(false);
			Long fretistaId = ordemservico.getFretista().getOid();
			Fretista fretista = fretistaService.buscarPorId(fretistaId);
			Boolean ativaRumoApanha = fretista.getAtivarumoapanha();
			if(ativaRumoApanha) {
				ordemservico.setRumoApanha(true);
			}

		} catch (Exception err) {
    	}
		return this.repository.despachar(ordemservico);
	}

	@Override
	public OrdemServico cancelar(OrdemServico ordemservico) {
		return this.repository.cancelar(ordemservico);
	}
	
	@Override
	public OrdemServico buscarPorId(Long id) {
		return this.repository.buscarPorId(id);
	}

	@Override
	public OrdemServico buscarPorNumero(Long numero) {
		return this.repository.buscarPorNumero(numero);
	}
	
	@Override
	public OrdemServico buscarOsRegistradaPorId(Long id) {
		return this.repository.buscarOsRegistradaPorId(id);
	}

	@Override
	public void deletarPorId(Long id) {
		this.repository.deletarPorId(id);
	}

	/**
	 * Returns false without reading or writing any data.
	 */
	@Override
	public Boolean gerarOrdemServicoProgramada(Long id) {
		Boolean ret = false;
		return ret;
	}

	/**
	 * Lists orders with numero and status 0, the given date, and osid passed in the
	 * fretista-filter position. Each order whose delivery client has non-blank latitude and
	 * longitude adds a nine-value entry: number, latitude, longitude, status id, status id as
	 * text, client name, fretista name, status title and oid. An exception for one order skips
	 * only that order, and one from the listing leaves the array as built so far.
	 */
	@Override
	public String obterPosicaoOrdens(Long entidade, Long osid, String tipoStr, Date data){
		String posicoes = "var locais = [";
		try {
			List<OrdemServico> ordens = this.repository.listarTodos(entidade, Optional.of(0L), Optional.of(0L), Optional.of(data), Optional.of(osid));
			int i = 1;
			for (OrdemServico ordemservico : ordens) {
				try {
					String latlong = "";
					latlong = ordemservico.getClienteEntrega().getLatitude()+","+ordemservico.getClienteEntrega().getLongitude();
		
					String statusOS = "1";
					String statusOSTitulo = "Não Despachado";
					String clienteOS = ordemservico.getClienteOS().getNome();
		
					String fretistaOS = "A Definir";
		
					// Defaults are overridden one at a time, so a missing fretista keeps A Definir
					// after the status, title and delivery client name are already set; a missing
					// status keeps every default.
					try {
						statusOS = ordemservico.getStatus().getOid().toString();
						statusOSTitulo = ordemservico.getStatus().getTitulo();
						clienteOS = ordemservico.getClienteEntrega().getNome();
						fretistaOS = ordemservico.getFretista().getNome();
					} catch (Exception err) {
					}
					if (StringUtils.hasText(ordemservico.getClienteEntrega().getLatitude())
							&& StringUtils.hasText(ordemservico.getClienteEntrega().getLongitude())) {
						posicoes += "['"+ordemservico.getNumeroOS()+"',"+latlong+","+ordemservico.getStatus().getOid()+","+statusOS+", '"+escaparJs(clienteOS)+"','"+escaparJs(fretistaOS)+"', '"+escaparJs(statusOSTitulo)+"',"+ordemservico.getOid()+"],";
						i++;
						// i starts at 1 and grows with each appended entry, so the loop stops once
						// 89 entries are written.
						if (i > 89) break;
					}
				} catch (Exception err) {
				}
			}
		} catch (Exception err) {
		}
		
		// The prefix holds no comma, so a comma exists only after an entry was appended, and
		// cutting the last character drops the trailing one. With no entries the result is var
		// locais = [];.
		if (posicoes.contains(",")) {
			posicoes = posicoes.substring(0, posicoes.length()-1);
		}
		posicoes += "];";
		return posicoes;
	}

	// escapa o texto para uso dentro de uma string JavaScript entre aspas simples
	private static String escaparJs(String texto) {
		// A null text returns null, which the caller's concatenation writes as null. Backslashes
		// are doubled first so the backslashes added by the later replacements are not doubled
		// again.
		if (texto == null) return null;
		return texto.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3C")
				.replace("\r", "\\r").replace("\n", "\\n");
	}

	/**
	 * True only when the order is flagged as scheduled and its status id equals 18; a null status
	 * throws.
	 */
	@Override
	public boolean verificarSeOrdemServicoEstaAgendada(OrdemServico ordemServicoDespachar) {
	
		if(ordemServicoDespachar.isAgendada()==true && ordemServicoDespachar.getStatus().getOid()==18) {
			return true;
		}else {
			return false;
		}
	}
	
	
	/**
	 * Adds one condition to the scheduled-and-status-18 check: the assigned fretista's oid must be
	 * above 0.
	 */
	@Override
	public boolean verificarSeOrdemServicoEstaAgendadaParaFretista(OrdemServico ordemServicoDespachar) {
		
		if(ordemServicoDespachar.isAgendada()==true && ordemServicoDespachar.getFretista().getOid()>0L &&  ordemServicoDespachar.getStatus().getOid()==18) {
			return true;
		}else {
			return false;
		}
	}
	

	/**
	 * True once the current time has reached the scheduled date-time. For example, a 10:00
	 * schedule gives false at 09:59 and true at 10:00 or later.
	 */
	@Override
	public boolean verificarHorarioAgendamento(OrdemServico ordemServico) {
			
		
		
		if(LocalDateTime.now().isEqual(ordemServico.getDataHoraAgendamento()) 
				|| LocalDateTime.now().isAfter(ordemServico.getDataHoraAgendamento())){
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Compares by value, with equals, the oid reached through fretista.getFretista() against the
	 * oid of the order's fretista.
	 */
	@Override
	public boolean verificarVinculoFretistaOsAgendada(Fretista fretista, OrdemServico ordemServico) {
		if ( fretista.getFretista().getOid().equals(ordemServico.getFretista().getOid()) ) return true;
		return false;
	}

	/**
	 * An oid of 0 or below counts as no linked fretista; a null fretista or oid throws instead.
	 */
	@Override
	public boolean ordemServicoTemFretistaVinculado(OrdemServico ordemServico) {
		if (ordemServico.getFretista().getOid() > 0L) return true;
		return false;
	}
	


	
	
}
