/*
 * Lists service-order situations through the repository and fetches a single one by id with plain
 * SQL through JdbcTemplate.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.SituacaoOrdemServico;
import br.com.vallavia.meb.repository.SituacaoOrdemServicoRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class SituacaoOrdemServicoServiceImpl implements SituacaoOrdemServicoService {

	@Autowired
	private SituacaoOrdemServicoRepository repository;
	
	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	@Override
	public List<SituacaoOrdemServico> listarTodos() {
		return repository.findAll();
	}
	
	/**
	 * This lookup is not part of the interface, so callers need the concrete class.
	 */
	public SituacaoOrdemServico buscarPorId(Long situacao) {
		
		String sql = "select * from meb_situacaoordemservico where oid = ?";
		
		// queryForObject needs exactly one row: no match or several matches throw instead of
		// returning null.
		return jdbcTemplate.queryForObject(sql, new Object[] { situacao }, (rs, rowNum) -> {
			// Only the oid, titulo and cor columns are mapped into the result.
			return new SituacaoOrdemServico(rs.getLong("oid"), rs.getString("titulo"), rs.getString("cor"));
	});
	}
	

}
