/*
 * Finds where a delivery order goes by reading its CEP from meb_pedidoentrega and asking
 * CepService for coordinates. The latitude from obterPorCep is preferred. When that latitude is
 * empty, or when the lookup throws, obterLatLong supplies a "lat,long" string instead. That string
 * is then split into the returned PosicaoMapa.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.Endereco;
import br.com.vallavia.meb.model.PosicaoMapa;
import br.com.vallavia.meb.service.CepService;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Repository;

@Repository
public class LocalizacaoPedidoEntregaRepositoryImpl extends JdbcDaoSupport implements LocalizacaoPedidoEntregaRepository{

	@Autowired
	DataSource dataSource;

	@Autowired
	CepService cepService;
	
	@PostConstruct
	private void initialize(){
	        setDataSource(this.dataSource);
	}
	
	@Override
	public PosicaoMapa obterLocalizacaoPedidoEntrega(Long pedidoId) {

		String sql = "\tselect pe.cep ";
		sql += "   from meb_pedidoentrega as pe ";
		sql += "   where pe.oid = " + pedidoId.toString();
		
        List<Map<String,Object>> rows = getJdbcTemplate().queryForList(sql);
        PosicaoMapa posicao = new PosicaoMapa();
        
        // If no order matches, the loop never runs and the PosicaoMapa comes back with no
        // coordinates set.
        for (Map<String,Object> row : rows) {
        	
        	String cep = row.get("cep").toString();
			String latlong = "";
			Endereco endereco = new Endereco();
			try {
				
				endereco = cepService.obterPorCep(cep);
				if( endereco.getLatitude() != null &&
						endereco.getLatitude().length() > 0) {
					// This builds the same "lat,long" form that obterLatLong returns, so one
					// parsing step below handles both sources.
					latlong = endereco.getLatitude() + "," +  endereco.getLongitude();
				} else {
					latlong = cepService.obterLatLong( cep );
				}
				
			}catch(Exception err) {
				try {
					latlong = cepService.obterLatLong( cep );
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
    		
        	try {
        		// Only text containing a comma is used. For example, "-23.55, -46.63" gives
        		// latitude "-23.55" and longitude "-46.63" after trimming; anything else leaves
        		// the position empty.
        		if ( latlong.contains(",") ) {
        			String[] coordenadas = latlong.split(",");
        			String latitude = coordenadas[0].toString().trim();
        			posicao.setLatitude( latitude );
        			String longitude = coordenadas[1].toString().trim();
        			posicao.setLongitude( longitude );
        		}
               	} catch( Exception e) {
    		}
  
        }
 			
		return posicao;
	}

	
	
	
}
