/*
 * Chooses which carrier to send to a pickup. Logged-in carriers are filtered by their fixed flag
 * and by service checks on availability, pause and end of day. For each carrier that passes, the
 * distance from its last location of the day to the pickup client's postal-code coordinates is
 * measured. The closest one is then picked. The distance is stored on each carrier object of the
 * list the caller passes in, so that list is changed. The three @Autowired services must be
 * injected before use.
 */
package br.com.vallavia.meb.controller;

import br.com.vallavia.meb.model.Fretista;
import br.com.vallavia.meb.model.LocalizacaoFretista;
import br.com.vallavia.meb.model.OrdemServico;
import br.com.vallavia.meb.service.CepService;
import br.com.vallavia.meb.service.FretistaService;
import br.com.vallavia.meb.service.LocalizacaoFretistaService;
import br.com.vallavia.meb.util.CalculaDistanciaEntrePontos;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;

public class DespachoAutomatico {
	
	@Autowired
	private FretistaService fretistaService;
	
	@Autowired
	private CepService cepService;
	
	@Autowired
	private LocalizacaoFretistaService localizacaoService;
	
	/**
	 * Returns the given carrier when distancia is at most 40000, otherwise a new empty carrier.
	 * The loop stops at the first whole number from 100 upward that is at least distancia: 2500.5
	 * matches at 2501, while 40000.5 finds no match. Any distance of 100 or less matches on the
	 * first pass.
	 */
	public Fretista fretistaDisponivelNaDistancia(double distancia, Fretista fretistaLogado){
		long raioDistanciaMetros = 40000;
		Fretista fretistaRetorno = new Fretista();
		for(long i = 100; i<= raioDistanciaMetros; i = ++i){
			if(distancia <= i){
				fretistaRetorno = fretistaLogado;
				break;
			}
		}
		
		
		
		return fretistaRetorno;
		
	}
	

	/**
	 * The result is a new, empty carrier when no candidate passes the checks, or when the order
	 * has no oid.
	 */
	public Fretista obtemFretistaDisponivelParaApanha(List<Fretista> fretistasLogados, Long idEntidade, OrdemServico ordemServicoDespachar){
		
		Fretista fretistaMaisProximoApanha = new Fretista();
		ArrayList<Fretista> fretistasDisponiveis = new ArrayList<>();
		
		for(int i = 0; i<fretistasLogados.size(); i++){
			
			// Fixed carriers are skipped without any service call.
			if(!fretistasLogados.get(i).getFretistaFixo()){ //Se o fretista não for fixo, somente então é considerado para fins de despacho automático.
			
			Long idFretista = fretistasLogados.get(i).getFretista().getOid();
			
			boolean fretistaDisponivel = fretistaService.verificaFretistaDisponivel(idEntidade, idFretista);
			
			boolean fretistaEmPausa = fretistaService.verificarFretistaEmPausa(idEntidade, idFretista);
			
			boolean fretistaRetornouPausa =  fretistaService.verificarFretistaRetornouPausa(idEntidade, idFretista);
			
			boolean fretistaEncerrouDia = fretistaService.verificarFretistaEncerrouDia(idEntidade, idFretista);
			
			
			// A carrier counts when it is available, has not ended its day and is either not
			// paused or has come back from its pause.
			if(fretistaDisponivel && ((fretistaEmPausa && fretistaRetornouPausa) || (!fretistaEmPausa)) && !fretistaEncerrouDia){
				
				// An order without an oid ends the whole loop, not just this carrier, so later
				// carriers are never checked.
				if(ordemServicoDespachar.getOid()==null){
					break;
				}
				
				String latLongClienteApanha = "";
				try {
						latLongClienteApanha = cepService.obterLatLong(ordemServicoDespachar.getClienteApanha().getCep());
						System.out.println("Obteve LatLong Cliente Apanha ");
					}catch(Exception e) {
						// If the lookup fails the empty string is kept. Splitting it yields one
						// empty element, so parsing below fails inside the second try block.
						latLongClienteApanha = "";
						System.out.println("NÃO Obteve LatLong Cliente Apanha "+e.toString());
					}
				
				
				String[] LatLngOs = latLongClienteApanha.split(Pattern.quote(","));
				
				System.out.println("Obteve LatLong Cliente Apanha Separadas ");
				
				ZoneId zone = ZoneId.of("America/Recife");
				LocalDate localDate = LocalDate.now(zone);
				// Today's date is taken in the Recife zone and then turned into midnight in the
				// server's default zone, because the location lookup expects a Date.
				Date data = Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
				
				Long distanciaFretistaParaApanha = 0L;
				
				try {
				LocalizacaoFretista ultimaLocalizacaoDoDia = localizacaoService.obterUltimaLocalizacaoDoDia(fretistasLogados.get(i).getFretista(), data);
				System.out.println("Obteve última localizacao do dia");
				double latOs = Double.parseDouble(LatLngOs[0]);
				double lonOs = Double.parseDouble(LatLngOs[1]);
				
				double latFretista = Double.parseDouble(ultimaLocalizacaoDoDia.getLatitude());
				double lonFretista = Double.parseDouble(ultimaLocalizacaoDoDia.getLongitude());
				
				// The distance is in meters and is stored on the carrier only when every step
				// above succeeded.
				distanciaFretistaParaApanha = new CalculaDistanciaEntrePontos().distanceMeters(latOs, lonOs, latFretista, lonFretista);
				System.out.println("Calculou distância corretamente");
				
				fretistasLogados.get(i).setDistanciaPontoApanha(Double.valueOf(distanciaFretistaParaApanha));
				System.out.println("Atribuiu distancia para fretista");
				}catch(Exception e){
					System.out.println("Falha ao obter distância "+e.toString());
				}
				// A carrier still joins the candidates when the distance step failed; its distance
				// then stays as it was before, possibly null.
				fretistasDisponiveis.add(fretistasLogados.get(i));
				System.out.println("Alimentou fretista disponivel com fretista que atendeu criterios");
			}
			}	
		}
		
		for(int indexFretDisp=0;indexFretDisp<fretistasDisponiveis.size();indexFretDisp++){
			Fretista candidato = fretistasDisponiveis.get(indexFretDisp);
			Double distanciaCandidato = candidato.getDistanciaPontoApanha();
			Double distanciaAtual = fretistaMaisProximoApanha.getDistanciaPontoApanha();
			// The first candidate is taken unconditionally. A later candidate replaces the current
			// one when it has a distance and the current one has none or a larger one. For
			// distances null, 800, 500 the result is the third carrier. Equal distances keep the
			// earlier carrier.
			if(indexFretDisp==0 || (distanciaCandidato != null && (distanciaAtual == null || distanciaCandidato < distanciaAtual))){
				fretistaMaisProximoApanha = candidato;
			}
		}
		
		
		
		return fretistaMaisProximoApanha;
	}
	
}
