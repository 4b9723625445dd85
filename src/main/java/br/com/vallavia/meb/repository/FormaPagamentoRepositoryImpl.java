/*
 * JDBC repository for payment forms in meb_formapagamento. Every read goes through listar, which
 * turns raw column maps into FormaPagamento objects whose executora is a stub holding only its
 * oid. Inserts and updates read the row back through findOne.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.FormaPagamento;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;

@Repository
public class FormaPagamentoRepositoryImpl extends JdbcDaoSupport {

	public static final Logger logger = LoggerFactory.getLogger(FormaPagamentoRepositoryImpl.class);

	@Autowired
	DataSource dataSource;

	@PostConstruct
	private void initialize() {
		setDataSource(dataSource);
	}

	public FormaPagamento insert(FormaPagamento item) {
		// The oid comes from the sequence and is returned through RETURNING; item.getExecutora()
		// must be non-null.
		Long retId = getJdbcTemplate().queryForObject(
				"INSERT INTO meb_formapagamento (oid, titulo, executora, requerprestacaoconta, geracontasreceber) VALUES (nextval('meb_formapagamento_oid_seq'), ?, ?, ?, ?) RETURNING oid",
				Long.class, item.getTitulo(), item.getExecutora().getOid(), item.isRequerPrestacaoConta(), item.isGeraContasReceber());
		return findOne(retId);
	}

	public FormaPagamento update(FormaPagamento item) {
		// The executora column is never changed, so a form stays with the entity that created it.
		// Returns null when no row has item's oid.
		getJdbcTemplate().update(
				"UPDATE meb_formapagamento SET titulo = ?, requerprestacaoconta = ?, geracontasreceber = ? WHERE oid = ?",
				item.getTitulo(), item.isRequerPrestacaoConta(), item.isGeraContasReceber(), item.getOid());
		return findOne(item.getOid());
	}

	public List<FormaPagamento> findAll(EntidadeJuridica executora) {
		return listar("select * from meb_formapagamento where executora = ? order by titulo", executora.getOid());
	}

	// Formas de pagamento que requerem prestação de conta do fretista
	public List<FormaPagamento> listarFormasPrestacaoConta(EntidadeJuridica executora) {
		return listar("select * from meb_formapagamento where executora = ? and requerprestacaoconta = true order by titulo", executora.getOid());
	}

	// null quando a forma não existe
	public FormaPagamento findOne(Long id) {
		List<FormaPagamento> formas = listar("select * from meb_formapagamento where oid = ?", id);
		return formas.isEmpty() ? null : formas.get(0);
	}

	public boolean deletar(Long id) {
		try {
			// Any exception from the delete is logged at info level and returned as false, the
			// same result as an unknown id.
			return getJdbcTemplate().update("DELETE FROM meb_formapagamento WHERE oid = ?", id) > 0;
		} catch (Exception e) {
			logger.info("Erro ao remover forma {} : {}", id, e.getMessage());
			return false;
		}
	}

	/**
	 * Every column read here must be non-null, because toString on a null value throws
	 * NullPointerException.
	 */
	private List<FormaPagamento> listar(String sql, Object... args) {
		List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql, args);
		List<FormaPagamento> result = new ArrayList<FormaPagamento>();
		for (Map<String, Object> row : rows) {
			FormaPagamento item = new FormaPagamento();
			item.setOid(Long.valueOf(row.get("oid").toString()));
			item.setTitulo(row.get("titulo").toString());
			// Boolean.valueOf returns true only for the text "true", ignoring case; any other text
			// becomes false.
			item.setRequerPrestacaoConta(Boolean.valueOf(row.get("requerprestacaoconta").toString()));
			item.setGeraContasReceber(Boolean.valueOf(row.get("geracontasreceber").toString()));
			// Only the oid is filled in; the other executora fields stay null.
			EntidadeJuridica executora = new EntidadeJuridica();
			executora.setOid(Long.valueOf(row.get("executora").toString()));
			item.setExecutora(executora);
			result.add(item);
		}
		return result;
	}
}
