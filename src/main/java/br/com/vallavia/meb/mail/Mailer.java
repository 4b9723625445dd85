/*
 * Sends an invoice email to a client on a background thread. Both overloads follow the same steps:
 * look up the invoice's receivable titles, render the pt-BR Thymeleaf template
 * "email/email-fatura" with those titles and the billed value, and build a multipart UTF-8 message
 * from the configured system address. They differ only in how attachments are added. Only
 * MessagingException is caught, and it is logged rather than thrown, so the void caller never
 * learns whether the send succeeded.
 */
package br.com.vallavia.meb.mail;

import br.com.vallavia.meb.dto.AnexoEmailDTO;
import br.com.vallavia.meb.model.Fatura;
import br.com.vallavia.meb.model.TituloReceberOS;
import br.com.vallavia.meb.service.TituloReceberOSService;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;
import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;

@Component
public class Mailer {

	/**
	 * Shared by both overloads to log successful sends and MessagingException failures with the
	 * recipient address.
	 */
	private static Logger logger = LoggerFactory.getLogger(Mailer.class);

	@Autowired
	private JavaMailSender mailSender;

	@Autowired
	private TemplateEngine thymeleaf;
	
	/**
	 * Resolved from the spring.mail.username property and used as the From address of every
	 * message.
	 */
	@Value("${spring.mail.username}")
	private String emailSistema;
	
	@Autowired
	private TituloReceberOSService tituloOSService;

	//Envio de e-mail da fatura com o arquivo anexado, se houver
	@Async
	public void enviarFatura(byte[] arquivo, Fatura fatura, String extensaoArquivo, String emailCliente) throws IOException {

		// Titles are fetched by the invoice oid and exposed to the template as "titulosFatura";
		// "valor" carries the billed total.
		List<TituloReceberOS> titulosFatura = tituloOSService.listarTitulosDaFatura(fatura.getOid());
		
		// The pt-BR locale is what the template's number and date formatting will use.
		Context context = new Context(new Locale("pt", "BR"));
		context.setVariable("titulosFatura", titulosFatura);
		context.setVariable("valor", fatura.getValorFaturado());
		
		try {
			String email = thymeleaf.process("email/email-fatura", context);

			MimeMessage mimeMessage = mailSender.createMimeMessage();
			MimeMessageHelper helper;

			// Multipart mode (true) is required; addAttachment fails on a non-multipart helper.
			helper = new MimeMessageHelper(mimeMessage, true, "UTF-8");

			// InternetAddress.parse accepts a comma-separated list, so several recipients can be
			// given in one string; a malformed address raises AddressException, a
			// MessagingException, and lands in the catch below.
			helper.setTo(InternetAddress.parse(emailCliente));
			helper.setFrom(emailSistema);
			helper.setSubject("Nova Fatura");
			if(arquivo!=null) {
				// The attachment name is "notafiscal." plus the given extension, e.g. "pdf" gives
				// "notafiscal.pdf"; a null array sends the email with no attachment.
				helper.addAttachment("notafiscal."+extensaoArquivo, new ByteArrayResource(arquivo));	
			}
			// The second argument marks the rendered template as HTML rather than plain text.
			helper.setText(email, true);

			mailSender.send(mimeMessage);
			logger.info("Email enviado");
			logger.info("Email enviado para: " + emailCliente);

		} catch (MessagingException e) {
			// Failures are only logged; the exception does not reach the caller.
			logger.error("Erro enviando e-mail", e);
			logger.error("Email do destinatario: " + emailCliente);
		}
	}

	//Envio de e-mail da fatura com a lista de anexos
	@Async
	public void enviarFatura(List<AnexoEmailDTO> anexos, Fatura fatura, String emailCliente) throws IOException {

		List<TituloReceberOS> titulosFatura = tituloOSService.listarTitulosDaFatura(fatura.getOid());
		
		Context context = new Context(new Locale("pt", "BR"));
		context.setVariable("titulosFatura", titulosFatura);
		context.setVariable("valor", fatura.getValorFaturado());
		
		try {
			String email = thymeleaf.process("email/email-fatura", context);

			MimeMessage mimeMessage = mailSender.createMimeMessage();
			MimeMessageHelper helper;

			helper = new MimeMessageHelper(mimeMessage, true, "UTF-8");

			helper.setTo(InternetAddress.parse(emailCliente));
			helper.setFrom(emailSistema);
			helper.setSubject("Nova Fatura");
			
			// The list must not be null; an empty list sends the email without attachments.
			if(!anexos.isEmpty()) {
				for(AnexoEmailDTO anexo : anexos) {
					// Each DTO's own name becomes the attachment filename, so two entries with the
					// same name produce two parts with the same filename.
					helper.addAttachment(anexo.getNomeAnexo(), new ByteArrayResource(anexo.getAnexo()));	
				}
			}
			helper.setText(email, true);

			mailSender.send(mimeMessage);
			logger.info("Email enviado");
			logger.info("Email enviado para: " + emailCliente);

		} catch (MessagingException e) {
			logger.error("Erro enviando e-mail", e);
			logger.error("Email do destinatario: " + emailCliente);
		}
	}
}
