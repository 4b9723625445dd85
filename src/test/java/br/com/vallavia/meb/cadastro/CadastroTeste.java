package br.com.vallavia.meb.cadastro;

import br.com.vallavia.meb.MebTest;

import java.sql.Connection;
import java.sql.Statement;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.transaction.AfterTransaction;

// Os repositórios JDBC gravam por conexões próprias (fora da transação do teste):
// depois do rollback, apaga o que os testes gravaram (títulos começando por "T5 ")
public abstract class CadastroTeste extends MebTest {

	@Autowired
	protected DataSource dataSource;

	@Autowired
	protected JdbcTemplate jdbc;

	protected Long oid(String tabela, String coluna, String valor) {
		// max(oid) picks the newest row when values repeat and yields null when none match. Table
		// and column are spliced into the SQL text; only the value is bound.
		return jdbc.queryForObject("SELECT max(oid) FROM " + tabela + " WHERE " + coluna + " = ?", Long.class, valor);
	}

	@AfterTransaction
	public void limpar() throws Exception {
		try (Connection c = dataSource.getConnection(); Statement st = c.createStatement()) {
			// Despesas are removed first, since they point at a tipodespesa through their tipo
			// column.
			st.execute("DELETE FROM meb_despesa WHERE objeto LIKE 'T5 %'");
			st.execute("DELETE FROM meb_tipodespesa WHERE titulo LIKE 'T5 %'");
			st.execute("DELETE FROM meb_servico WHERE titulo LIKE 'T5 %'");
			st.execute("DELETE FROM meb_itematendimento WHERE titulo LIKE 'T5 %'");
			st.execute("DELETE FROM meb_produtoatendimento WHERE titulo LIKE 'T5 %'");
		}
	}
}
