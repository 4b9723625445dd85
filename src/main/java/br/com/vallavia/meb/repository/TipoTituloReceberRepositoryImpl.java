/*
 * Keeps TipoReceber rows in meb_tipotituloreceber: insert, update and deletar use raw connections
 * from the injected DataSource, while listarTodos and buscarPorId query through the JdbcTemplate
 * of the JdbcDaoSupport base, which initialize supplies with that DataSource. insert and update
 * both end in buscarPorId, so callers get the stored row, with only oid and titulo filled.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.TipoReceber;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;

@Repository
public class TipoTituloReceberRepositoryImpl extends JdbcDaoSupport implements TipoTituloReceberRepository {

    @Autowired
    DataSource dataSource;

    @PostConstruct
    private void initialize() {
        setDataSource(dataSource);
    }


    @Override
    public TipoReceber insert(TipoReceber item) {
        Long retId = 0L;
        try {
            Connection conn = dataSource.getConnection();
            // The sequence supplies the new oid, and RETURNING oid makes execute() produce a
            // result set holding it.
            String insertStatement =
                    "INSERT INTO meb_tipotituloreceber (oid, titulo, executora) " +
                            "\tVALUES (nextval('meb_tipotituloreceber_oid_seq'), ?,?) " +
                            "    RETURNING oid;";
            PreparedStatement stmt = conn.prepareStatement(insertStatement);
            stmt.setObject(1, item.getTitulo());
            stmt.setObject(2, item.getExecutora());
            try {
                stmt.execute();
            } catch (SQLException sqlErr) {
                String errMsg = sqlErr.getMessage();
                conn.close();
                stmt.close();
                throw sqlErr;
            }

            // If no row comes back retId stays 0, and buscarPorId(0) then yields an empty
            // TipoReceber.
            ResultSet res = stmt.getResultSet();
            if (res.next()) {
                retId = Long.valueOf(res.getInt(1));
            }

            conn.close();
            stmt.close();
            res.close();
        } catch (Exception e) {
            // Any failure, including the rethrown SQLException, reaches the caller wrapped in an
            // unchecked RuntimeException.
            throw new RuntimeException(e);
        }
        return buscarPorId(retId);
    }

    @Override
    public TipoReceber update(TipoReceber item) {
        Long retId = 0L;
        Connection conn = null;
        try {
            conn = dataSource.getConnection();
            // Only titulo changes; executora keeps its stored value. The oid is written into the
            // SQL text, while titulo is bound as a parameter.
            String updateStatement = " UPDATE meb_tipotituloreceber " +
                    " SET titulo = ? " +
                    "WHERE oid = " + item.getOid();
            PreparedStatement stmt = conn.prepareStatement(updateStatement);
            stmt.setObject(1, item.getTitulo());
            try {
                stmt.execute();
                retId = item.getOid();
            } catch (SQLException sqlErr) {
                // A failed execute is not rethrown: retId stays 0, so the method returns
                // buscarPorId(0), an empty TipoReceber, instead of an exception.
                String errMsg = sqlErr.getMessage();
                conn.close();
                stmt.close();
            }
            stmt.close();
        } catch (Exception err) {
            // Other errors, such as a failed getConnection, are swallowed too, with the same
            // empty-result outcome; the finally block still runs and ignores any error from close.
            String errMsg = err.getMessage();
        } finally {
            try {
                conn.close();
            } catch (Exception e) {
            }
        }
        return buscarPorId(retId);
    }

    @Override
    public List<TipoReceber> listarTodos(Long codigoExecutora) {
        String sql = "select td.* ";
        sql += " from meb_tipotituloreceber as td ";
        // Only rows of the given executora are returned, sorted by titulo; a null codigoExecutora
        // throws NullPointerException before any query runs.
        sql += " where td.executora = " + codigoExecutora.toString();
        sql += " order by td.titulo  ";
        List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
        List<TipoReceber> result = new ArrayList<TipoReceber>();
        for (Map<String, Object> row : rows) {
            TipoReceber item = new TipoReceber();
            // Listed items get only oid and titulo; executora is not read.
            item.setOid(Long.valueOf(row.get("oid").toString()));
            item.setTitulo(row.get("titulo").toString());
            result.add(item);
        }
        return result;
    }

    /**
     * Never returns null: when no row has this id the new TipoReceber comes back with fields
     * unset; executora is never filled here.
     */
    @Override
    public TipoReceber buscarPorId(Long id) {
        String sql = " select td.* ";
        sql += " from meb_tipotituloreceber as td ";
        sql += " where td.oid = " + id.toString();
        sql += " order by td.titulo  ";
        List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
        TipoReceber item = new TipoReceber();
        for (Map<String, Object> row : rows) {
            item.setOid(Long.valueOf(row.get("oid").toString()));
            item.setTitulo(row.get("titulo").toString());
        }
        return item;
    }

    /**
     * Returns true once execute() completes, whether or not a row had this id, and false when the
     * statement or the connection fails; no exception reaches the caller.
     */
    @Override
    public Boolean deletar(Long id) {
        Boolean result = false;
        try {
            Connection conn = dataSource.getConnection();
            String deleteStatement =
                    "DELETE FROM meb_tipotituloreceber  WHERE oid = " + id;
            PreparedStatement stmt = conn.prepareStatement(deleteStatement);
            try {
                stmt.execute();
                result = true;
            } catch (SQLException sqlErr) {
                String errMsg = sqlErr.getMessage();
                conn.close();
                stmt.close();
            }

            conn.close();
            stmt.close();
        } catch (Exception e) {

        }
        return result;
    }


}
