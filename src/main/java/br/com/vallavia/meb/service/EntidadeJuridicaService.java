/*
 * Service for legal entities. Lookups, saves and searches go to EntidadeJuridicaRepository, while
 * a few methods do work of their own: a list difference by oid, hand-built JSON-like text for
 * search results, a JavaScript point snippet and the mapping to EntidadeJuridicaDTO. The DTO
 * mapping is the only caller of PlanoPagamentoService, which supplies the plan's criticaSaldo
 * flag.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.dto.EntidadeJuridicaDTO;
import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.RegraPreco;
import br.com.vallavia.meb.repository.EntidadeJuridicaRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class EntidadeJuridicaService {

	@Autowired
	private EntidadeJuridicaRepository repository;

	@Autowired
	private PlanoPagamentoService planoService;

	public EntidadeJuridica buscarPorId(Long id) {
		return repository.findOne(id);
	}

	@Transactional
	public EntidadeJuridica salvar(EntidadeJuridica entidade) {
		return repository.saveAndFlush(entidade);
	}

	/**
	 * Same repository query as pesquisarEntidadePorGestor, so both return the same list.
	 */
	public List<EntidadeJuridica> listarEntidadesFilhas(EntidadeJuridica entidade) {
		return repository.listarPorGestora(entidade);
	}

	public List<EntidadeJuridica> listarEntidadeLogada(Long oid) {
		return repository.findByOid(oid);
	}

	public List<EntidadeJuridica> listarEntidadesPagadora(EntidadeJuridica entidade) {
		return repository.listarPagadorasPorGestora(entidade);
	}

	public List<EntidadeJuridica> pesquisarEntidadePorGestor(EntidadeJuridica entidade) {
		return repository.listarPorGestora(entidade);
	}

	public List<EntidadeJuridica> pesquisarPorNome(String nome, EntidadeJuridica entidade) {
		return repository.pesquisarPorNome(nome, entidade);
	}

	public List<EntidadeJuridica> pesquisarEntidadePorNome(String nome, EntidadeJuridica entidade) {
		return repository.pesquisarEntidadePorNome(nome, entidade);
	}

	public List<EntidadeJuridica> pesquisarEntidadeConsumidorPorNome(String nome, EntidadeJuridica entidade) {
		return repository.pesquisarConsumidorPorNome(nome, entidade);
	}

	// Entidades de apanha relacionadas ao cliente pagador
	public List<EntidadeJuridica> entidadeConsumidorRelacaoApanha(Long entidadeGestora, Long clientePagador, String nome) {
		return repository.listarApanhaDoPagador(entidadeGestora, clientePagador, nome);
	}

	// Retorna as entidades da segunda lista que não estão na primeira
	public List<EntidadeJuridica> comparaEntidadesRetornaDiferenca(List<EntidadeJuridica> primeira, List<EntidadeJuridica> segunda) {
		List<EntidadeJuridica> diferenca = new ArrayList<>();
		for (EntidadeJuridica entidade : segunda) {
			// Matching is by oid only, scanning all of primeira for each element. For primeira
			// oids 1, 2 and segunda oids 2, 3, 3 the result is 3, 3, in segunda's order with
			// duplicates kept.
			if (primeira.stream().noneMatch(e -> e.getOid().equals(entidade.getOid()))) {
				diferenca.add(entidade);
			}
		}
		return diferenca;
	}

	// Lista de correntistas no formato JSON, com aspas simples
	public String filtrarPorNome(String nome, EntidadeJuridica entidade) {
		List<EntidadeJuridica> entidades = repository.pesquisarPorNome(nome, entidade);
		// No match gives an empty string rather than [], so callers get two possible shapes.
		if (entidades.isEmpty()) {
			return "";
		}
		StringBuilder json = new StringBuilder("[");
		for (EntidadeJuridica e : entidades) {
			if (json.length() > 1) {
				json.append(",");
			}
			// Apostrophes are removed so a name can't close the single-quoted value: entity 5
			// named Bar d'Oeste becomes {'oid':5,'nome':'Bar dOeste'}.
			json.append("{'oid':").append(e.getOid()).append(",'nome':'").append(e.getNome().replace("'", "")).append("'}");
		}
		return json.append("]").toString();
	}

	/**
	 * This method and atualizaLatitudeLongitude wrap a direct repository update in a transaction
	 * that commits when the method returns.
	 */
	@Transactional
	public void atualizaEmailEntidade(Long oid, String email) {
		repository.atualizarEmail(oid, email);
	}

	@Transactional
	public void atualizaLatitudeLongitude(Long oid, String latitude, String longitude) {
		repository.atualizarLatitudeLongitude(oid, latitude, longitude);
	}

	public BigDecimal obterCreditoCliente(Long oid) {
		// The balance is read from the loaded entity, as CreditoLancamentoFinanceiroService leaves
		// it after each ledger change.
		return buscarPorId(oid).getSaldoCredito();
	}

	public String obterLocalizacaoEntidade(Long oid) {
		EntidadeJuridica entidade = buscarPorId(oid);
		// Builds a JavaScript statement: latitude -23.5 and longitude -46.6 give var point = {lat:
		// -23.5,lng: -46.6}; and a missing coordinate prints as null.
		return "var point = {lat: " + entidade.getLatitude() + ",lng: " + entidade.getLongitude() + "};";
	}

	public EntidadeJuridicaDTO entidadeModelToEntidadeDto(EntidadeJuridica entidade) {
		EntidadeJuridicaDTO entidadeDto = new EntidadeJuridicaDTO();
		entidadeDto.setBairro(entidade.getBairro());
		entidadeDto.setCep(entidade.getCep());
		entidadeDto.setCidade(entidade.getCidade());
		entidadeDto.setComplemento(entidade.getComplemento());
		// The DTO's cpf field takes the entity's CNPJ and its endereco field the street, so DTO
		// field names don't match the entity's.
		entidadeDto.setCpf(entidade.getCnpj());
		entidadeDto.setEmail(entidade.getEmail());
		entidadeDto.setEndereco(entidade.getLogradouro());
		entidadeDto.setId(entidade.getOid());
		entidadeDto.setNome(entidade.getNome());
		entidadeDto.setNumero(entidade.getNumero());
		entidadeDto.setReferencia(entidade.getReferencia());
		entidadeDto.setTelefone(entidade.getTelefone());
		entidadeDto.setUf(entidade.getUf());
		entidadeDto.setPlano(entidade.getPlano());
		entidadeDto.setSaldoCredito(entidade.getSaldoCredito());
		// Without a plan, criticaSaldo keeps the DTO's default value.
		if (entidade.getPlano() != null) {
			entidadeDto.setCriticaSaldo(planoService.buscarPorId(entidade.getPlano()).isCriticaSaldo());
		}
		RegraPreco regra = entidade.getRegra();
		// Radius and prices are never left null: a missing rule or missing value becomes zero,
		// while ignoraValorCalculadoOS is set only when a rule exists.
		if (regra != null) {
			entidadeDto.setIgnoraValorCalculadoOS(regra.isIgnoraValorCalculadoOS());
			entidadeDto.setRaio(regra.getRaio() != null ? regra.getRaio() : BigDecimal.ZERO);
			entidadeDto.setPrecoBase(regra.getPrecoBase() != null ? regra.getPrecoBase() : BigDecimal.ZERO);
			entidadeDto.setPrecoPorKm(regra.getPrecoPorKm() != null ? regra.getPrecoPorKm() : BigDecimal.ZERO);
		} else {
			entidadeDto.setRaio(BigDecimal.ZERO);
			entidadeDto.setPrecoBase(BigDecimal.ZERO);
			entidadeDto.setPrecoPorKm(BigDecimal.ZERO);
		}
		return entidadeDto;
	}
}
