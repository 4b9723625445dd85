package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.Endereco;
import br.com.vallavia.meb.repository.CepRepository;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

// Endereços e coordenadas a partir da base de CEPs (tabela enderecos)
@Service
public class CepService {

	@Autowired
	private CepRepository repository;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	// CEP no formato NNNNN-NNN
	public Endereco obterPorCep(String cep) {
		return repository.obterPorCep(cep);
	}

	// "lat,lng" do CEP; IOException quando o CEP não tem coordenadas na base
	public String obterLatLong(String cep) throws IOException {
		Endereco endereco = repository.obterPorCep(cep);
		if (endereco.getLatitude() == null || endereco.getLatitude().isEmpty())
			throw new IOException("CEP sem coordenadas: " + cep);
		return endereco.getLatitude() + "," + endereco.getLongitude();
	}

	// "lat,lng" do primeiro endereço da base com o logradouro, o bairro e a cidade dados
	public String findLatLongByAddress(String logradouro, String bairro, String cidade) {
		List<Map<String, Object>> rows = jdbcTemplate.queryForList(
				"select latitude, longitude from enderecos where upper(logradouro) like upper(?) "
						+ " and upper(coalesce(bairro, '')) like upper(?) and upper(cidade) like upper(?) "
						+ " and latitude is not null order by id limit 1",
				prefixo(logradouro), prefixo(bairro), prefixo(cidade));
		if (rows.isEmpty())
			return "";
		return rows.get(0).get("latitude") + "," + rows.get(0).get("longitude");
	}

	// Endereço da base mais próximo das coordenadas dadas
	public String findAddressByLatLong(String lat, String lng) {
		List<Map<String, Object>> rows = jdbcTemplate.queryForList(
				"select logradouro, bairro, cidade, uf from enderecos where latitude is not null "
						+ " order by (cast(latitude as double precision) - ?) ^ 2 + (cast(longitude as double precision) - ?) ^ 2 limit 1",
				Double.valueOf(lat), Double.valueOf(lng));
		if (rows.isEmpty())
			return "";
		Map<String, Object> row = rows.get(0);
		return row.get("logradouro") + ", " + row.get("bairro") + ", " + row.get("cidade") + " - " + row.get("uf");
	}

	private String prefixo(String valor) {
		return (valor == null ? "" : valor.trim()) + "%";
	}

}
