-- Dados de referência e o primeiro acesso (login admin, senha admin, chave de acesso 1000)
INSERT INTO meb_tipoentidade (oid, titulo) VALUES (1, 'MATRIZ'), (2, 'PARCEIRO'), (3, 'EMPRESA'), (4, 'CLIENTE') ON CONFLICT DO NOTHING;
INSERT INTO meb_perfilacesso (oid, titulo) VALUES (1, 'ADMINISTRADOR'), (2, 'OPERADOR'), (3, 'CLIENTE'), (4, 'Fretista') ON CONFLICT DO NOTHING;
INSERT INTO meb_situacaocliente (oid, titulo) VALUES (1, 'ATIVO'), (2, 'INATIVO') ON CONFLICT DO NOTHING;
INSERT INTO meb_ramoatividade (oid, titulo) VALUES (1, 'GERAL') ON CONFLICT DO NOTHING;
INSERT INTO meb_areageografica (oid, titulo, pa, acrescimo) VALUES (1, 'CENTRAL', 0, 0) ON CONFLICT DO NOTHING;
INSERT INTO meb_entidadejuridica (oid, nome, razaosocial, tipoentidade, situacao, ramoatividade, areageografica, chaveacesso, latitude, longitude)
	VALUES (1, 'MEB', 'MEB ENTREGAS', 1, 1, 1, 1, 1000, '-8.0476', '-34.8770') ON CONFLICT DO NOTHING;
INSERT INTO meb_regrapreco (id, entidade, raio, precobase, precoporkm) VALUES (1, 1, 0, 0, 0) ON CONFLICT DO NOTHING;
INSERT INTO meb_usuario (oid, nome, login, senha, matricula, ativo, entidade, perfil)
	VALUES (1, 'Administrador', 'admin', '$2a$10$5TqKi1GhmMLElFuANoNmduN/f0QAcShQd/vK2oy9FF.uxDLfVpD82', 1, true, 1, 1) ON CONFLICT DO NOTHING;
-- As sequências seguem as chaves informadas acima
SELECT setval('meb_tipoentidade_oid_seq', (SELECT max(oid) FROM meb_tipoentidade));
SELECT setval('meb_perfilacesso_oid_seq', (SELECT max(oid) FROM meb_perfilacesso));
SELECT setval('meb_situacaocliente_oid_seq', (SELECT max(oid) FROM meb_situacaocliente));
SELECT setval('meb_ramoatividade_oid_seq', (SELECT max(oid) FROM meb_ramoatividade));
SELECT setval('meb_areageografica_oid_seq', (SELECT max(oid) FROM meb_areageografica));
SELECT setval('meb_entidadejuridica_oid_seq', (SELECT max(oid) FROM meb_entidadejuridica));
SELECT setval('meb_regrapreco_id_seq', (SELECT max(id) FROM meb_regrapreco));
SELECT setval('meb_usuario_oid_seq', (SELECT max(oid) FROM meb_usuario));
-- situações da OS (com as cores das listas), tipos de ação do aplicativo, motivos
INSERT INTO meb_situacaoordemservico (oid, titulo, cor) VALUES (-1, 'EM REGISTRO', '#d8d8d8'), (1, 'REGISTRADA', '#fa9b99'),
	(2, 'DESPACHADA', '#fff486'), (3, 'EM APANHA', '#c7d44b'), (4, 'EM ENTREGA', '#a3c9f8'), (5, 'CANCELADA', '#bdbdbd'),
	(6, 'FINALIZADA', '#4af79c'), (10, 'FATURADA', '#73ba37'), (14, 'DESPACHADA', '#fff486'), (17, 'CANCELADA', '#bdbdbd'),
	(18, 'AGENDADA', '#c2c9f7') ON CONFLICT DO NOTHING;
INSERT INTO meb_tipo_acao (oid, titulo) VALUES (1, 'ACEITE'), (2, 'CHEGADA NA APANHA'), (3, 'APANHA'), (4, 'CHEGADA NA ENTREGA'),
	(5, 'ENTREGA'), (6, 'RETORNO'), (7, 'FINALIZADA') ON CONFLICT DO NOTHING;
INSERT INTO meb_motivotramitacao (oid, titulo) VALUES (1, 'ENDEREÇO NÃO LOCALIZADO'), (2, 'DESTINATÁRIO AUSENTE'), (3, 'SOLICITAÇÃO DO CLIENTE') ON CONFLICT DO NOTHING;
INSERT INTO meb_motivocancelamentoordemservico (oid, titulo) VALUES (1, 'DESISTÊNCIA DO CLIENTE'), (2, 'REGISTRO EM DUPLICIDADE'), (3, 'FORA DA ÁREA DE ATENDIMENTO') ON CONFLICT DO NOTHING;
SELECT setval('meb_motivotramitacao_oid_seq', (SELECT max(oid) FROM meb_motivotramitacao));
SELECT setval('meb_motivocancelamentoordemservico_oid_seq', (SELECT max(oid) FROM meb_motivocancelamentoordemservico));

-- tipos de serviço (1 apanha, 2 entrega, 3 outro) e o produto e o item 1 que as ordens de serviço usam
INSERT INTO meb_tiposervico (oid, titulo) VALUES (1, 'APANHA'), (2, 'ENTREGA'), (3, 'OUTRO') ON CONFLICT DO NOTHING;
INSERT INTO meb_produtoatendimento (oid, titulo) VALUES (1, 'ENTREGA') ON CONFLICT DO NOTHING;
INSERT INTO meb_itematendimento (oid, titulo, produto) VALUES (1, 'ENTREGA PADRAO', 1) ON CONFLICT DO NOTHING;
SELECT setval('meb_tiposervico_oid_seq', (SELECT max(oid) FROM meb_tiposervico));
SELECT setval('produtoatendimento_seq', (SELECT max(oid) FROM meb_produtoatendimento));
SELECT setval('itematendimento_seq', (SELECT max(oid) FROM meb_itematendimento));

-- situações da tarefa (1 registrada ... 4 finalizada) e um tipo de tarefa
INSERT INTO meb_statustarefa (oid, titulo, cor) VALUES (1, 'Registrada', '#808080'), (2, 'Iniciada', '#0000ff'), (3, 'Parada', '#ff8000'), (4, 'Finalizada', '#008000') ON CONFLICT DO NOTHING;
INSERT INTO meb_tipotarefa (oid, titulo) VALUES (1, 'GERAL') ON CONFLICT DO NOTHING;
SELECT setval('meb_statustarefa_oid_seq', (SELECT max(oid) FROM meb_statustarefa));
SELECT setval('meb_tipotarefa_oid_seq', (SELECT max(oid) FROM meb_tipotarefa));

-- situações de fatura referidas pelo código (1 a de origem de um crédito, 3 PAGA, 4 liberada)
INSERT INTO meb_situacaofatura (oid, titulo, cor) VALUES (1, 'ABERTA', '#9FF781'), (3, 'PAGA', '#0000FF'), (4, 'LIBERADA', '#A9F5F2') ON CONFLICT DO NOTHING;
SELECT setval('meb_situacaofatura_oid_seq', (SELECT max(oid) FROM meb_situacaofatura));

-- alguns CEPs de Recife na base de endereços (logradouro como nas bases de CEP: "Nome - faixa")
INSERT INTO enderecos (id, cep, logradouro, bairro, cidade, uf, latitude, longitude) VALUES
	(1, '50030-230', 'Rua do Bom Jesus - até 199/200', 'Recife', 'Recife', 'PE', '-8.0627', '-34.8710'),
	(2, '50050-000', 'Rua da Aurora - até 599/600', 'Boa Vista', 'Recife', 'PE', '-8.0595', '-34.8802'),
	(3, '51020-000', 'Avenida Boa Viagem - até 2999/3000', 'Boa Viagem', 'Recife', 'PE', '-8.1130', '-34.8905'),
	(4, '52011-000', 'Avenida Rui Barbosa - até 999/1000', 'Graças', 'Recife', 'PE', '-8.0478', '-34.8985'),
	(5, '50670-901', 'Avenida Professor Moraes Rego - 1235', 'Cidade Universitária', 'Recife', 'PE', '-8.0476', '-34.9511')
	ON CONFLICT DO NOTHING;
SELECT setval('enderecos_id_seq', (SELECT max(id) FROM enderecos));
-- os serviços 3 (apanha), 4 (entrega) e 5 (retorno) dos itens que cada OS SAE grava
INSERT INTO meb_servico (oid, titulo, valorbase, ativo, automatico, produto, itematendimento, tiposervico) VALUES
	(3, 'APANHA', 0, true, false, 1, 1, 1), (4, 'ENTREGA', 0, true, false, 1, 1, 2), (5, 'RETORNO', 0, true, false, 1, 1, 3)
	ON CONFLICT DO NOTHING;
SELECT setval('meb_servico_oid_seq', (SELECT max(oid) FROM meb_servico));

-- situações do pedido de combustível (0 a dos pedidos novos; 2 a 5 as das ações)
INSERT INTO meb_situacaopc (oid, titulo) VALUES (0, 'SOLICITADO'), (2, 'APROVADO'), (3, 'REJEITADO'), (4, 'CANCELADO'), (5, 'ABASTECIDO') ON CONFLICT DO NOTHING;
-- forma de pagamento das OS geradas no despacho dos pedidos de entrega (PedidoEntregaServiceImpl)
INSERT INTO meb_formapagamento (oid, titulo, executora) VALUES (27, 'PEDIDO DE ENTREGA', 1) ON CONFLICT DO NOTHING;
SELECT setval('meb_formapagamento_oid_seq', (SELECT max(oid) FROM meb_formapagamento));

-- tipos de título a receber da primeira entidade (nenhuma tela os cadastra; o título avulso exige um)
INSERT INTO meb_tipotituloreceber (oid, titulo, executora) VALUES (1, 'SERVIÇO', 1), (2, 'ALUGUEL', 1), (3, 'OUTROS', 1) ON CONFLICT DO NOTHING;
SELECT setval('meb_tipotituloreceber_oid_seq', (SELECT max(oid) FROM meb_tipotituloreceber));
