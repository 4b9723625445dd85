/*
 * Loads every row of meb_tiposervico, sorted by titulo, through the JdbcTemplate of the
 * JdbcDaoSupport base and maps each to a TipoServico holding only oid and titulo. initialize
 * passes the injected DataSource to the base after injection so the template exists before
 * listarTodos runs.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.TipoServico;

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
public class TipoServicoRepositoryImpl  extends JdbcDaoSupport implements TipoServicoRepository {

    public static final Logger logger = LoggerFactory.getLogger(TipoServicoRepositoryImpl.class);

    @Autowired
    DataSource dataSource;

    @PostConstruct
    private void initialize() {
        setDataSource(dataSource);
    }

    @Override
    public List<TipoServico> listarTodos() {
        String sql = "\tSELECT * ";
        sql += "   FROM meb_tiposervico ";
        sql += "   ORDER BY titulo ";
        List<TipoServico> result = new ArrayList<>();
        try {
            List<Map<String, Object>> rows = getJdbcTemplate().queryForList(sql);
            for (Map<String, Object> row : rows) {
                TipoServico item = new TipoServico();
                Long oid = Long.valueOf(row.get("oid").toString());
                item.setOid(oid);
                String titulo = row.get("titulo").toString();
                item.setTitulo(titulo);
                result.add(item);
            }
        } catch (Exception err) {
            // Errors from the query or from mapping a row, such as a null titulo, are only logged
            // at info level; the caller gets the items mapped so far, possibly an empty list.
            String errMsg = err.getMessage();
            logger.info("Erro geral : {}", errMsg);
        }
        return result;
    }
}
