/*
 * Reads and writes ledger entries in meb_contacorrente. listarTodos and obterSaldoCorrente query
 * through the JdbcTemplate set up in initialize: they bind the correntista as a parameter and
 * append the executora filter only when it is present. listarTodos builds full objects for the
 * correntista, executora and user ids by calling EntidadeJuridicaService and UsuarioService once
 * per id for each row. salvar inserts one entry with a sequence-generated oid and returns a
 * boolean, logging failures instead of throwing them.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.ContaCorrente;
import br.com.vallavia.meb.service.EntidadeJuridicaService;
import br.com.vallavia.meb.service.UsuarioService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class ContaCorrenteRepositoryImpl extends JdbcDaoSupport implements ContaCorrenteRepository {
    public static final Logger logger = LoggerFactory.getLogger(ContaCorrenteRepositoryImpl.class);
    @Autowired
    DataSource dataSource;
    @Autowired
    EntidadeJuridicaService entidadeService;
    @Autowired
    UsuarioService usuarioService;

    /**
     * Gives JdbcDaoSupport the injected DataSource so getJdbcTemplate() works in both query
     * methods.
     */
    @PostConstruct
    private void initialize(){
        setDataSource(dataSource);
    }

    @Transactional
    @Override
    public List<ContaCorrente> listarTodos(Long correntistaFiltro, Optional<Long> executoraFiltro) {

        String sql = "" +
                "	Select * " +
                " From meb_contacorrente cc " +
                " Where cc.correntista = ? "
                ;
        // An empty Optional leaves the filter out, so entries of every executora are listed;
        // newest entries come first.
        if (executoraFiltro.isPresent()) {
            sql = sql + " and cc.executora = " + executoraFiltro.get().toString();
        }
        sql = sql + " order by data desc  ";
        List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql, correntistaFiltro);
        List<ContaCorrente> result = new ArrayList<>();
        // The dot is required, while the milliseconds inside [SSS] are optional.
        DateTimeFormatter formatter =
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.[SSS]");
        for (Map<String, Object> row : rows) {
            ContaCorrente item = new ContaCorrente();
            // Each row costs three service lookups, and null correntista, executora or usuario
            // columns throw NullPointerException at toString.
            Long oid = Long.valueOf(row.get("oid").toString());
            item.setOid(oid);
            Long correntista = Long.valueOf(row.get("correntista").toString());
            item.setCorrentista(entidadeService.buscarPorId(correntista));
            Long executora = Long.valueOf(row.get("executora").toString());
            item.setExecutora(entidadeService.buscarPorId(executora));
            Long usuario = Long.valueOf(row.get("usuario").toString());
            item.setUsuario(usuarioService.buscaUsuarioPorId(usuario));
            // This fallback is kept when data is null or cannot be parsed.
            String strDate = "1900-01-01 00:00:00.000";
            LocalDateTime data = LocalDateTime.parse(strDate, formatter);
            try {
                strDate = row.get("data").toString();
                // Cuts any fraction to .000 so it fits the pattern: "10:20:30.123456" becomes
                // "10:20:30.000". A value without a dot fails the parse and keeps the fallback.
                if (strDate.contains(".")) {
                    strDate = strDate.substring(0, strDate.indexOf(".")) + ".000";
                }
                data = LocalDateTime.parse(strDate, formatter);
            } catch (Exception e) {}
            item.setData(data);
            // movimento and tipomovimento must be non-null, since toString is called directly;
            // observacao is null-checked first.
            String movimento = row.get("movimento").toString();
            item.setMovimento(movimento);
            String tipo = row.get("tipomovimento").toString();
            item.setTipo(tipo);
            String observacao = row.get("observacao") != null ? row.get("observacao").toString() : null;
            item.setObservacao(observacao);

            // Read through its string form, so any numeric column type converts to Double.
            Double valor = Double.valueOf(row.get("valor").toString());
            item.setValor(valor);

            result.add(item);
        }
        return result;
    }

    @Transactional
    @Override
    public Double obterSaldoCorrente(Long correntista, Optional<Long> executora) {

        String sql = "" +
                "	Select sum(valor) as saldo " +
                " From meb_contacorrente cc " +
                " Where cc.correntista = ? "
                ;
        if (executora.isPresent()) {
            sql = sql + " and cc.executora = " + executora.get().toString();
        }
        List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql, correntista);
        // SUM returns one row. With no matching entries it is null, toString throws, and the catch
        // leaves saldo at 0.
        Double saldo = 0D;
        for (Map<String, Object> row : rows) {
            try {
                saldo = Double.valueOf(row.get("saldo").toString());
            } catch (Exception e) {}
        }

        return saldo;
    }

    @Override
    public Boolean salvar(ContaCorrente lancamento) {
        Boolean ret = false;
        try {
            Connection conn = dataSource.getConnection();
            String insertStatement = "" +
                    "INSERT INTO meb_contacorrente " +
                    " (oid, correntista, executora, data, valor, movimento, usuario, observacao, tipomovimento) " +
                    " VALUES " +
                    "(nextval('meb_contacorrente_oid_seq'), ?, ?, ?, ?, ?, ?, ?, ? )     RETURNING oid;";

            PreparedStatement stmt = conn.prepareStatement(insertStatement);
            stmt.setObject(1, lancamento.getCorrentista().getOid());
            stmt.setObject(2, lancamento.getExecutora().getOid());
            // A null date makes Timestamp.valueOf throw; the outer catch logs it and false is
            // returned.
            Timestamp ts= Timestamp.valueOf(lancamento.getData());
            stmt.setObject(3, ts);
            stmt.setObject(4, lancamento.getValor());
            stmt.setObject(5, lancamento.getMovimento());
            stmt.setObject(6, lancamento.getUsuario().getOid());
            stmt.setObject(7, lancamento.getObservacao());
            stmt.setObject(8, lancamento.getTipo());
            try {
                stmt.execute();
                ResultSet res  = stmt.getResultSet();
                if (res.next()) {
                    // True only when the insert handed back a row.
                    ret = true;
                }
                conn.close();
                stmt.close();
                res.close();
            } catch (SQLException err){
                String errMsg = err.getMessage();
                // SQL errors are logged at info level and the method returns false.
                logger.info("Erro SQL : {}", errMsg);
                conn.close();
                stmt.close();
            }
        } catch (Exception err){
            String errMsg = err.getMessage();
            logger.info("Erro geral : {}", errMsg);
        }

        return ret;
    }
}
