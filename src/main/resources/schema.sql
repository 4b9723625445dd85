-- Tabelas do MEB (PostgreSQL). Executado a cada início: CREATE ... IF NOT EXISTS.

CREATE TABLE IF NOT EXISTS meb_tipoentidade (
	oid bigserial PRIMARY KEY,
	titulo varchar(100)
);

CREATE TABLE IF NOT EXISTS meb_perfilacesso (
	oid bigserial PRIMARY KEY,
	titulo varchar(100)
);

CREATE TABLE IF NOT EXISTS meb_situacaocliente (
	oid bigserial PRIMARY KEY,
	titulo varchar(100)
);

CREATE TABLE IF NOT EXISTS meb_ramoatividade (
	oid bigserial PRIMARY KEY,
	titulo varchar(100)
);

CREATE TABLE IF NOT EXISTS meb_areageografica (
	oid bigserial PRIMARY KEY,
	titulo varchar(100),
	pa bigint NOT NULL,
	acrescimo double precision NOT NULL
);

CREATE TABLE IF NOT EXISTS meb_entidadejuridica (
	oid bigserial PRIMARY KEY,
	nome varchar(200),
	razaosocial varchar(200),
	cnpj varchar(20),
	email varchar(200),
	telefone varchar(30),
	celular varchar(30),
	responsavel varchar(200),
	cep varchar(10),
	logradouro varchar(300),
	numero varchar(20),
	complemento varchar(200),
	bairro varchar(100),
	cidade varchar(100),
	uf varchar(2),
	referencia varchar(300),
	latitude varchar(30),
	longitude varchar(30),
	fundacao date,
	chaveacesso bigint,
	plano bigint,
	diavencimento bigint,
	areageografica bigint REFERENCES meb_areageografica(oid),
	ramoatividade bigint REFERENCES meb_ramoatividade(oid),
	tipoentidade bigint REFERENCES meb_tipoentidade(oid),
	entidadegestora bigint REFERENCES meb_entidadejuridica(oid),
	situacao bigint REFERENCES meb_situacaocliente(oid),
	regra bigint,
	gravanomecliente boolean NOT NULL DEFAULT false
);

CREATE TABLE IF NOT EXISTS meb_regrapreco (
	id bigserial PRIMARY KEY,
	entidade bigint REFERENCES meb_entidadejuridica(oid),
	raio numeric(12,2),
	precobase numeric(12,2),
	precoporkm numeric(12,2),
	ignoravalorcalculadoos boolean NOT NULL DEFAULT false
);

CREATE TABLE IF NOT EXISTS meb_usuario (
	oid bigserial PRIMARY KEY,
	nome varchar(200),
	login varchar(100),
	senha varchar(100),
	matricula integer,
	cpf varchar(20),
	rg varchar(20),
	cnh varchar(20),
	endereco varchar(300),
	telefone varchar(30),
	celular varchar(30),
	email varchar(200),
	ativo boolean NOT NULL DEFAULT true,
	datanascimento date,
	sexo varchar(20),
	entidade bigint REFERENCES meb_entidadejuridica(oid),
	perfil bigint REFERENCES meb_perfilacesso(oid)
);

CREATE TABLE IF NOT EXISTS meb_relacao_pagador_apanha (
	oid bigserial PRIMARY KEY,
	entidade_pagadora bigint REFERENCES meb_entidadejuridica(oid),
	entidade_apanha bigint REFERENCES meb_entidadejuridica(oid)
);

CREATE TABLE IF NOT EXISTS meb_movimento_credito (
	oid bigserial PRIMARY KEY,
	entidade bigint REFERENCES meb_entidadejuridica(oid),
	data date,
	data_hora timestamp,
	numero_documento varchar(50),
	valor_anterior numeric(12,2),
	valor numeric(12,2),
	valor_posterior numeric(12,2),
	tipo_lancamento varchar(20),
	origem varchar(20),
	historico varchar(300)
);

CREATE TABLE IF NOT EXISTS meb_localizacaofretista (
	oid bigserial PRIMARY KEY,
	fretista bigint REFERENCES meb_usuario(oid),
	latitude varchar(30),
	longitude varchar(30),
	datahora timestamp,
	nivelbateria double precision
);

CREATE TABLE IF NOT EXISTS meb_planopagamento (
	oid bigserial PRIMARY KEY,
	titulo varchar(100),
	acrescimo double precision NOT NULL DEFAULT 0,
	executora bigint REFERENCES meb_entidadejuridica(oid),
	criticasaldo boolean NOT NULL DEFAULT false,
	criticadebito boolean NOT NULL DEFAULT false,
	tipo_plano integer NOT NULL DEFAULT 0
);

-- produtos, itens de atendimento, serviços, despesas
CREATE SEQUENCE IF NOT EXISTS produtoatendimento_seq;

CREATE TABLE IF NOT EXISTS meb_produtoatendimento (
	oid bigint PRIMARY KEY DEFAULT nextval('produtoatendimento_seq'),
	titulo varchar(200) NOT NULL
);

CREATE SEQUENCE IF NOT EXISTS itematendimento_seq;

CREATE TABLE IF NOT EXISTS meb_itematendimento (
	oid bigint PRIMARY KEY DEFAULT nextval('itematendimento_seq'),
	titulo varchar(200) NOT NULL,
	produto bigint NOT NULL REFERENCES meb_produtoatendimento(oid)
);

CREATE TABLE IF NOT EXISTS meb_tiposervico (
	oid bigserial PRIMARY KEY,
	titulo varchar(100) NOT NULL
);

CREATE TABLE IF NOT EXISTS meb_servico (
	oid bigserial PRIMARY KEY,
	titulo varchar(200) NOT NULL,
	valorbase numeric(12,2) NOT NULL,
	ativo boolean NOT NULL,
	automatico boolean NOT NULL,
	produto bigint NOT NULL REFERENCES meb_produtoatendimento(oid),
	itematendimento bigint NOT NULL REFERENCES meb_itematendimento(oid),
	executora bigint REFERENCES meb_entidadejuridica(oid),
	tiposervico bigint NOT NULL REFERENCES meb_tiposervico(oid)
);

CREATE TABLE IF NOT EXISTS meb_tipodespesa (
	oid bigserial PRIMARY KEY,
	titulo varchar(200) NOT NULL,
	executora bigint REFERENCES meb_entidadejuridica(oid)
);

CREATE TABLE IF NOT EXISTS meb_despesa (
	oid bigserial PRIMARY KEY,
	executora bigint REFERENCES meb_entidadejuridica(oid),
	objeto varchar(300) NOT NULL,
	data timestamp,
	dataregistro timestamp,
	valor numeric(12,2),
	responsavel bigint REFERENCES meb_usuario(oid),
	usuario bigint REFERENCES meb_usuario(oid),
	observacao varchar(1000) NOT NULL,
	tipo bigint REFERENCES meb_tipodespesa(oid),
	ordemservico bigint,
	notafiscal varchar(50)
);
-- frota e campo (veículos, ocorrências, monitoramento, atendimento, alocação, pontos base, checklists)
CREATE TABLE IF NOT EXISTS meb_tipoveiculo (
	oid bigserial PRIMARY KEY,
	titulo varchar(100)
);

CREATE TABLE IF NOT EXISTS meb_veiculo (
	oid bigserial PRIMARY KEY,
	titulo varchar(100),
	modelo varchar(100),
	placa varchar(20),
	fretista bigint REFERENCES meb_usuario(oid),
	tipoveiculo bigint REFERENCES meb_tipoveiculo(oid),
	bau boolean NOT NULL DEFAULT false,
	alcool boolean NOT NULL DEFAULT false,
	diesel boolean NOT NULL DEFAULT false,
	gasolina boolean NOT NULL DEFAULT false,
	tanque double precision
);

CREATE TABLE IF NOT EXISTS meb_tipoocorrencia (
	oid bigserial PRIMARY KEY,
	titulo varchar(100)
);

CREATE TABLE IF NOT EXISTS meb_ocorrencia (
	oid bigserial PRIMARY KEY,
	titulo varchar(200),
	descricao varchar(2000),
	latitude varchar(30),
	longitude varchar(30),
	tipoocorrencia bigint REFERENCES meb_tipoocorrencia(oid),
	fretista bigint REFERENCES meb_usuario(oid),
	datahora timestamp
);

CREATE TABLE IF NOT EXISTS meb_tipomonitoramento (
	oid bigserial PRIMARY KEY,
	descricao varchar(200)
);

CREATE SEQUENCE IF NOT EXISTS monitoramento_seq;
CREATE TABLE IF NOT EXISTS meb_acao_monitoramento (
	oid bigint PRIMARY KEY DEFAULT nextval('monitoramento_seq'),
	fretista bigint REFERENCES meb_usuario(oid),
	justificativa varchar(2000),
	tipomonitoramento bigint REFERENCES meb_tipomonitoramento(oid),
	dataregistro timestamp,
	usuariocriador bigint REFERENCES meb_usuario(oid)
);

CREATE SEQUENCE IF NOT EXISTS tipoatendimento_seq;
CREATE TABLE IF NOT EXISTS meb_tipoatendimentofretista (
	oid bigint PRIMARY KEY DEFAULT nextval('tipoatendimento_seq'),
	titulo varchar(100)
);

CREATE SEQUENCE IF NOT EXISTS alocacao_seq;
CREATE TABLE IF NOT EXISTS meb_entidade_fretista (
	oid bigint PRIMARY KEY DEFAULT nextval('alocacao_seq'),
	entidade bigint REFERENCES meb_entidadejuridica(oid),
	fretista bigint REFERENCES meb_usuario(oid),
	tipoatendimento bigint REFERENCES meb_tipoatendimentofretista(oid),
	intervalo double precision NOT NULL DEFAULT 0,
	cargahoraria double precision NOT NULL DEFAULT 0,
	datainicio date,
	datafim date,
	precisabau boolean NOT NULL DEFAULT false,
	valorhoraextra numeric(12,2),
	kmlitro numeric(12,2),
	kmmes numeric(12,2),
	kmtotal numeric(12,2),
	kmexcedido numeric(12,2),
	domingo boolean NOT NULL DEFAULT false,
	segunda boolean NOT NULL DEFAULT false,
	terca boolean NOT NULL DEFAULT false,
	quarta boolean NOT NULL DEFAULT false,
	quinta boolean NOT NULL DEFAULT false,
	sexta boolean NOT NULL DEFAULT false,
	sabado boolean NOT NULL DEFAULT false,
	inidomingo time,
	fimdomingo time,
	inisegunda time,
	fimsegunda time,
	initerca time,
	fimterca time,
	iniquarta time,
	fimquarta time,
	iniquinta time,
	fimquinta time,
	inisexta time,
	fimsexta time,
	inisabado time,
	fimsabado time
);

CREATE TABLE IF NOT EXISTS meb_pontobase (
	oid bigserial PRIMARY KEY,
	titulo varchar(200),
	latitude double precision,
	longitude double precision,
	status integer
);

CREATE TABLE IF NOT EXISTS meb_itemchecklist (
	oid bigserial PRIMARY KEY,
	titulo varchar(200) NOT NULL,
	executora bigint REFERENCES meb_entidadejuridica(oid)
);

CREATE TABLE IF NOT EXISTS meb_checklist (
	oid bigserial PRIMARY KEY,
	data timestamp,
	fretista bigint REFERENCES meb_usuario(oid),
	item bigint REFERENCES meb_itemchecklist(oid),
	informado boolean,
	aprovado boolean,
	observacao varchar(2000),
	arquivo varchar(300),
	executora bigint REFERENCES meb_entidadejuridica(oid)
);
-- células logísticas, rotas, sub-rotas, pontos logísticos, etapas de venda, negócios e tarefas
CREATE TABLE IF NOT EXISTS meb_celulalogistica (
	oid bigserial PRIMARY KEY,
	gestora bigint,
	titulo varchar(200) NOT NULL DEFAULT '',
	observacao varchar(1000) NOT NULL DEFAULT '',
	gestor bigint
);

CREATE TABLE IF NOT EXISTS meb_rota (
	oid bigserial PRIMARY KEY,
	titulo varchar(200) NOT NULL DEFAULT '',
	executora bigint,
	dataregistro timestamp,
	usuario bigint,
	observacao varchar(1000)
);

-- a sub-rota numera-se pela sequência da rota; cor e ordem ficam fora do insert
CREATE TABLE IF NOT EXISTS meb_subrota (
	oid bigint PRIMARY KEY DEFAULT nextval('meb_rota_oid_seq'),
	titulo varchar(200) NOT NULL DEFAULT '',
	rota bigint,
	fretista bigint,
	dataregistro timestamp,
	usuario bigint,
	observacao varchar(1000),
	cor varchar(20) NOT NULL DEFAULT '',
	ordem bigint NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS meb_pontologistico (
	oid bigserial PRIMARY KEY,
	titulo varchar(200) NOT NULL DEFAULT '',
	cliente bigint,
	pontologistico bigint,
	subrota bigint,
	responsavel bigint,
	ordem bigint NOT NULL DEFAULT 0,
	entrada varchar(20) NOT NULL DEFAULT '',
	saida varchar(20) NOT NULL DEFAULT '',
	inicio boolean NOT NULL DEFAULT false,
	termino boolean NOT NULL DEFAULT false,
	dataregistro timestamp,
	usuario bigint,
	observacao varchar(1000)
);

CREATE TABLE IF NOT EXISTS meb_etapavenda (
	oid bigserial PRIMARY KEY,
	titulo varchar(200) NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS meb_negocio (
	oid bigserial PRIMARY KEY,
	cliente bigint,
	executora bigint,
	contato bigint,
	usuario bigint,
	etapa bigint,
	telefone varchar(30),
	email varchar(200),
	dataregistro timestamp
);

CREATE TABLE IF NOT EXISTS meb_tipotarefa (
	oid bigserial PRIMARY KEY,
	titulo varchar(100) NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS meb_statustarefa (
	oid bigserial PRIMARY KEY,
	titulo varchar(100) NOT NULL DEFAULT '',
	cor varchar(20) NOT NULL DEFAULT ''
);

-- projeto sem chave estrangeira: a tarefa grava -1
CREATE TABLE IF NOT EXISTS meb_tarefa (
	oid bigserial PRIMARY KEY,
	executora bigint,
	cliente bigint,
	projeto bigint,
	titulo varchar(200) NOT NULL DEFAULT '',
	descricao varchar(2000) NOT NULL DEFAULT '',
	tipo bigint,
	status bigint,
	dataregistro timestamp,
	usuario bigint,
	responsavel bigint,
	datainicioprevisto timestamp,
	dataterminoprevisto timestamp,
	datainicioreal timestamp,
	dataterminoreal timestamp,
	esforcoprevisto numeric(12,2),
	observacao varchar(2000) NOT NULL DEFAULT ''
);
-- formas de pagamento, contas correntes, caixa da tesouraria, contratos, crédito do cliente (e a fatura de origem de um crédito)
-- Tables written through a connection of their own (outside the running transaction) have no foreign keys.
CREATE TABLE IF NOT EXISTS meb_formapagamento (
	oid bigserial PRIMARY KEY,
	titulo varchar(100) NOT NULL DEFAULT '',
	executora bigint,
	requerprestacaoconta boolean NOT NULL DEFAULT false,
	geracontasreceber boolean NOT NULL DEFAULT false
);

CREATE TABLE IF NOT EXISTS meb_contacorrente (
	oid bigserial PRIMARY KEY,
	correntista bigint,
	executora bigint,
	data timestamp,
	valor numeric(12,2),
	movimento varchar(200) NOT NULL DEFAULT '',
	usuario bigint,
	observacao varchar(300) NOT NULL DEFAULT '',
	tipomovimento char(1) NOT NULL DEFAULT 'C'
);

CREATE TABLE IF NOT EXISTS meb_contrato (
	oid bigserial PRIMARY KEY,
	executora bigint,
	cliente bigint,
	dataregistro timestamp,
	datainicio date,
	datatermino date,
	ativo boolean,
	objeto varchar(300) NOT NULL DEFAULT '',
	valor numeric(12,2),
	valorpedido numeric(12,2),
	minimopedido bigint,
	planopagamento bigint,
	usuario bigint,
	observacao varchar(300) NOT NULL DEFAULT '',
	frotapropria boolean
);

CREATE TABLE IF NOT EXISTS meb_caixatesouraria (
	oid bigserial PRIMARY KEY,
	executora bigint,
	saldoabertura numeric(12,2),
	saldofechamento numeric(12,2),
	valoraprovado numeric(12,2),
	dataabertura timestamp,
	datafechamento timestamp,
	dataaprovacao timestamp,
	status bigint,
	usuario bigint,
	aprovador bigint,
	observacao varchar(300) NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS meb_credito_entidade (
	oid bigserial PRIMARY KEY,
	entidade bigint NOT NULL REFERENCES meb_entidadejuridica(oid),
	datahora_registro timestamp,
	data_registro date,
	valor numeric(12,2),
	confirmado boolean NOT NULL DEFAULT false,
	executora bigint REFERENCES meb_entidadejuridica(oid),
	usuario bigint REFERENCES meb_usuario(oid),
	observacao varchar(300),
	fatura bigint
);

CREATE TABLE IF NOT EXISTS meb_situacaofatura (
	oid bigserial PRIMARY KEY,
	titulo varchar(100),
	cor varchar(20)
);

-- read by column position (FaturaRepositoryImpl.toFatura): keep the order
CREATE TABLE IF NOT EXISTS meb_fatura (
	oid bigserial PRIMARY KEY,
	cliente bigint,
	dataregistro timestamp,
	valorfaturado double precision,
	vencimento date,
	valorliberado double precision,
	status bigint,
	executora bigint,
	usuario bigint,
	formapagamento bigint,
	observacao varchar(300),
	dataliberacao timestamp,
	autorizador bigint,
	usuario_baixa bigint,
	data_baixa timestamp,
	origem varchar(20) NOT NULL DEFAULT 'FATURA'
);
-- fretistas, jornada, monitoramento e painel
CREATE TABLE IF NOT EXISTS meb_fretista (
	fretista bigint PRIMARY KEY REFERENCES meb_usuario(oid),
	kmct bigint,
	maxlitropedido bigint,
	maxlitrosemana bigint,
	maxlitromes bigint,
	kmlogin boolean,
	kmapanha boolean,
	kmentrega boolean,
	nabase boolean,
	kmponto boolean,
	obtemassinaturacliente boolean,
	mudalegendarumoapanha boolean,
	obtemtemperaturaapanha boolean,
	geraosrotanologin boolean,
	geraosautomatica boolean,
	ativarumoapanha boolean,
	fretista_fixo boolean DEFAULT false
);

-- Escritas pelo aplicativo dos fretistas (entrada, pausa, retorno e encerramento do dia)
CREATE TABLE IF NOT EXISTS meb_login (
	oid bigserial PRIMARY KEY,
	fretista bigint REFERENCES meb_usuario(oid),
	datahora timestamp(0),
	latitude varchar(30),
	longitude varchar(30),
	km bigint DEFAULT 0,
	versaoapp varchar(30),
	codigoversao bigint
);

CREATE TABLE IF NOT EXISTS meb_pausa_fretista (
	oid bigserial PRIMARY KEY,
	fretista bigint REFERENCES meb_usuario(oid),
	datahora timestamp(0),
	km bigint DEFAULT 0
);

CREATE TABLE IF NOT EXISTS meb_retornopausa_fretista (
	oid bigserial PRIMARY KEY,
	fretista bigint REFERENCES meb_usuario(oid),
	datahora timestamp(0),
	km bigint DEFAULT 0
);

CREATE TABLE IF NOT EXISTS meb_encerrardia_fretista (
	oid bigserial PRIMARY KEY,
	fretista bigint REFERENCES meb_usuario(oid),
	datahora timestamp(0),
	km bigint DEFAULT 0,
	latitude varchar(30),
	longitude varchar(30)
);

-- Última versão do aplicativo por entidade (sae)
CREATE TABLE IF NOT EXISTS meb_configuracao (
	oid bigserial PRIMARY KEY,
	sae bigint REFERENCES meb_entidadejuridica(oid),
	codigoversao bigint
);

-- OS SAE (/os), espera do fretista, clientes consumidores, base de CEPs
-- codigo_cliente/codigo_fornecedor: Cliente.id na OS antiga, EntidadeJuridica.oid na nova (sem FK).
-- Sem colunas nome, telefone, cnpj, servicos, agendada, fretista...: buscarPorId2 faz select * com meb_ordemservico e meb_entidadejuridica.
CREATE TABLE IF NOT EXISTS meb_os_consumidor (
	oid bigserial PRIMARY KEY,
	data date,
	hora time,
	criada_em timestamp,
	nome_apanha varchar(200), telefone_apanha varchar(30), cnpj_apanha varchar(20), cep_apanha varchar(10),
	logradouro_apanha varchar(300), numero_apanha varchar(20), complemento_apanha varchar(200), bairro_apanha varchar(100),
	cidade_apanha varchar(100), uf_apanha varchar(30), referencia_apanha varchar(300),
	item_apanha varchar(300), pessoa_apanha varchar(200), observacao_apanha varchar(500),
	nome_entrega varchar(200), telefone_entrega varchar(30), cnpj_entrega varchar(20), cep_entrega varchar(10),
	logradouro_entrega varchar(300), numero_entrega varchar(20), complemento_entrega varchar(200), bairro_entrega varchar(100),
	cidade_entrega varchar(100), uf_entrega varchar(30), referencia_entrega varchar(300),
	item_entrega varchar(300), pessoa_entrega varchar(200), observacao_entrega varchar(500),
	nome_retorno varchar(200), telefone_retorno varchar(30), cep_retorno varchar(10), logradouro_retorno varchar(300),
	numero_retorno varchar(20), complemento_retorno varchar(200), bairro_retorno varchar(100), referencia_retorno varchar(300),
	cidade_retorno varchar(100), uf_retorno varchar(30),
	item_retorno varchar(300), retornar_para varchar(200), observacao_retorno varchar(500),
	pa varchar(20), pa_apanha varchar(20), pa_retorno varchar(20),
	possui_retorno boolean NOT NULL DEFAULT false,
	codigo_externo varchar(50),
	codigo_pedido_entrega bigint,
	codigo_entidade_juridica bigint,
	codigo_cliente_delphi bigint,
	valor_total numeric(12,2),
	codigo_cliente bigint,
	codigo_fornecedor bigint,
	flag_os_mae boolean NOT NULL DEFAULT false,
	codigo_os_mae bigint,
	situacao bigint,
	descricao_situacao varchar(100),
	codigo_os_gerada bigint,
	id_os_gerada bigint,
	nome_solicitante varchar(200)
);

CREATE TABLE IF NOT EXISTS meb_acao_espera (
	oid bigserial PRIMARY KEY,
	data date,
	hora time,
	fretista bigint,
	em_espera boolean NOT NULL DEFAULT false,
	numero_os bigint,
	motivo varchar(300)
);

CREATE TABLE IF NOT EXISTS meb_cliente (
	id bigserial PRIMARY KEY,
	nome varchar(200),
	cpf varchar(20),
	telefone varchar(30),
	email varchar(200),
	cep varchar(10),
	endereco varchar(300),
	numero varchar(20),
	complemento varchar(200),
	bairro varchar(100),
	cidade varchar(100),
	uf varchar(2),
	referencia varchar(300),
	entidade bigint REFERENCES meb_entidadejuridica(oid),
	codigo_entidade bigint
);

CREATE TABLE IF NOT EXISTS enderecos (
	id bigserial PRIMARY KEY,
	cep varchar(10),
	logradouro varchar(300),
	bairro varchar(100),
	cidade varchar(100),
	uf varchar(2),
	latitude varchar(30),
	longitude varchar(30)
);

-- ordens de serviço (fluxo clássico), ações, tramitação, cancelamento
-- meb_ordemservico sem chaves estrangeiras: o código grava fretista=0, formapagamento=0 e status=-1
CREATE TABLE IF NOT EXISTS meb_situacaoordemservico (
	oid bigint PRIMARY KEY,
	titulo varchar(100),
	cor varchar(20) NOT NULL
);

CREATE SEQUENCE IF NOT EXISTS meb_ordemservico_numros_seq;

CREATE TABLE IF NOT EXISTS meb_ordemservico (
	oid bigserial PRIMARY KEY,
	oidpai bigint,
	numeroos bigint,
	fretista bigint DEFAULT 0,
	cliente bigint,
	clienteapanha bigint,
	clienteentrega bigint,
	clientepagador bigint,
	planopagamento bigint DEFAULT 0,
	formapagamento bigint DEFAULT 0,
	datasolicitacao timestamp,
	datasolic date,
	solicitante bigint,
	usuario bigint,
	produto bigint,
	itematendimento bigint,
	valortotal double precision DEFAULT 0,
	status bigint,
	observacao text DEFAULT '',
	previsaoatendimento bigint,
	horapa timestamp,
	pedidoexterno varchar(100),
	objeto text DEFAULT '',
	retorno boolean DEFAULT false,
	dataexecucao timestamp,
	executora bigint,
	servicos text DEFAULT '',
	nome_solicitante varchar(200),
	prestacaoconta boolean DEFAULT false,
	faturada boolean DEFAULT false,
	rumoapanha boolean DEFAULT false,
	datahora_agendamento timestamp,
	agendada boolean DEFAULT false,
	onde_receber_pagamento integer
);

CREATE TABLE IF NOT EXISTS meb_ordemservicoitem (
	oid bigserial PRIMARY KEY,
	ordemservico bigint,
	servico bigint,
	oque varchar(300),
	quem varchar(300),
	volume varchar(50),
	peso varchar(50),
	observacao text,
	entidade bigint,
	quantidade bigint
);

CREATE TABLE IF NOT EXISTS meb_tipo_acao (
	oid bigint PRIMARY KEY,
	titulo varchar(100)
);

-- ações gravadas pelo aplicativo dos fretistas; ordemservico é o oid ou o numeroos da OS
CREATE TABLE IF NOT EXISTS meb_ordemservico_acao (
	oid bigserial PRIMARY KEY,
	fretista bigint REFERENCES meb_usuario(oid),
	ordemservico bigint,
	tipoacao bigint REFERENCES meb_tipo_acao(oid),
	km bigint NOT NULL DEFAULT 0,
	temperatura double precision,
	datahora timestamp(0),
	cliente varchar(200) NOT NULL DEFAULT '',
	nomearquivo varchar(300),
	objeto text,
	observacao text
);

CREATE TABLE IF NOT EXISTS meb_motivotramitacao (
	oid bigserial PRIMARY KEY,
	titulo varchar(200)
);

CREATE TABLE IF NOT EXISTS meb_motivocancelamentoordemservico (
	oid bigserial PRIMARY KEY,
	titulo varchar(200)
);

-- a tramitação usa a mesma sequência do cancelamento (meb_cancelamentoordemservico_oid_seq)
CREATE TABLE IF NOT EXISTS meb_cancelamentoordemservico (
	oid bigserial PRIMARY KEY,
	ordemservico bigint,
	dataregistro timestamp,
	executora bigint,
	motivo bigint REFERENCES meb_motivocancelamentoordemservico(oid),
	usuario bigint,
	observacao text
);

CREATE TABLE IF NOT EXISTS meb_tramiteordemservico (
	oid bigint PRIMARY KEY,
	ordemservico bigint,
	dataregistro timestamp,
	executora bigint,
	motivo bigint REFERENCES meb_motivotramitacao(oid),
	usuario bigint,
	observacao text,
	publica boolean DEFAULT false
);

-- meb_ordemservico_brl: a OS como o monitoramento de entregas e o painel a leem
CREATE OR REPLACE VIEW meb_ordemservico_brl AS
SELECT os.oid, os.numeroos AS ordemservico,
	os.datasolicitacao::date AS datasolicitacao,
	date_trunc('second', os.datasolicitacao)::time AS horasolicitacao,
	COALESCE(pag.razaosocial, pag.nome, '') AS razaoclientepagador,
	os.fretista,
	COALESCE(os.previsaoatendimento, 0)::text AS tempoprevisaoatendimento,
	COALESCE(to_char(os.horapa, 'HH24:MI'), '') AS horaprevisaoatendimento,
	COALESCE(os.valortotal, 0) AS valortotal,
	COALESCE(pl.titulo, '') AS descricaoplano,
	COALESCE(ate.nome, '') AS nomeatendente,
	os.status::text AS statusordemservico,
	os.cliente
FROM meb_ordemservico os
LEFT JOIN meb_entidadejuridica pag ON pag.oid = os.clientepagador
LEFT JOIN meb_planopagamento pl ON pl.oid = os.planopagamento
LEFT JOIN meb_usuario ate ON ate.oid = os.usuario;

-- pedidos de entrega e pedidos de combustível
CREATE TABLE IF NOT EXISTS meb_situacaopc (
	oid bigint PRIMARY KEY,
	titulo varchar(100)
);

CREATE TABLE IF NOT EXISTS meb_pedidocombustivel (
	oid bigserial PRIMARY KEY,
	fretista bigint REFERENCES meb_usuario(oid),
	litrosolicitado bigint,
	litroliberado bigint,
	kmrodar bigint,
	kminicial bigint,
	kmatual bigint,
	status bigint REFERENCES meb_situacaopc(oid),
	veiculo bigint,
	datahora timestamp,
	datahoraautorizacao timestamp,
	datahoraabastecimento timestamp,
	fornecedor bigint REFERENCES meb_entidadejuridica(oid),
	autorizador bigint REFERENCES meb_usuario(oid),
	atendente bigint REFERENCES meb_usuario(oid),
	chave varchar(36)
);

CREATE TABLE IF NOT EXISTS meb_pacoteentrega (
	oid bigserial PRIMARY KEY,
	data timestamp
);

-- ordemservico: 0 enquanto o pedido não foi despachado (sem chave estrangeira)
CREATE TABLE IF NOT EXISTS meb_pedidoentrega (
	oid bigserial PRIMARY KEY,
	entidade bigint REFERENCES meb_entidadejuridica(oid),
	objeto varchar(200),
	quantidade bigint,
	codigo varchar(100),
	data timestamp,
	nome varchar(300),
	cep varchar(20),
	email varchar(200),
	endereco varchar(500),
	telefone varchar(50),
	status bigint,
	usuario bigint REFERENCES meb_usuario(oid),
	ordemservico bigint,
	valor double precision,
	formapagamento varchar(50),
	observacao varchar(1000),
	despachado boolean NOT NULL DEFAULT false,
	numero varchar(20),
	ordem bigint,
	horapedido varchar(10),
	cliente_id bigint,
	pacoteentrega bigint REFERENCES meb_pacoteentrega(oid)
);

-- títulos a receber avulsos e seus tipos, títulos das OS a faturar, prestação de contas dos fretistas
CREATE TABLE IF NOT EXISTS meb_tipotituloreceber (
	oid bigserial PRIMARY KEY,
	titulo varchar(200) NOT NULL,
	executora bigint REFERENCES meb_entidadejuridica(oid)
);

-- the insert takes its oid from meb_despesa_oid_seq (TituloReceberRepositoryImpl.insert), on a connection of its own: no foreign keys
CREATE TABLE IF NOT EXISTS meb_tituloreceber (
	oid bigint PRIMARY KEY,
	executora bigint,
	numero bigint NOT NULL DEFAULT 0,
	objeto varchar(300) NOT NULL DEFAULT '',
	vencimento date,
	dataregistro timestamp,
	valor numeric(12,2),
	cliente bigint,
	usuario bigint,
	observacao varchar(1000) NOT NULL DEFAULT '',
	tipo bigint,
	parcela bigint,
	notafiscal varchar(50)
);

-- one title per finished OS; read by column position (TituloReceberOSService): keep the order
CREATE TABLE IF NOT EXISTS meb_titulo_receber (
	oid bigserial PRIMARY KEY,
	cliente bigint,
	entidade_gestora bigint,
	ordem_servico_origem bigint,
	valor double precision,
	faturado boolean NOT NULL DEFAULT false,
	datahora_geracao timestamp NOT NULL DEFAULT now(),
	fretista bigint,
	fatura bigint
);

-- ordemservico holds the OS's numeroos
CREATE TABLE IF NOT EXISTS meb_prestacaoconta (
	oid bigserial PRIMARY KEY,
	datahora_prestacao timestamp,
	datahora_gravacao timestamp,
	valortotal numeric(12,2),
	ordemservico bigint,
	status integer,
	fretista bigint,
	atendente bigint
);


-- a finished OS (status 6) gets its title to invoice, once: no Java code writes meb_titulo_receber
CREATE OR REPLACE FUNCTION meb_gera_titulo_receber() RETURNS trigger LANGUAGE plpgsql AS '
BEGIN
	IF NEW.status = 6 AND NOT EXISTS (SELECT 1 FROM meb_titulo_receber WHERE ordem_servico_origem = NEW.oid) THEN
		INSERT INTO meb_titulo_receber (cliente, entidade_gestora, ordem_servico_origem, valor, fretista)
		VALUES (NEW.clientepagador, NEW.executora, NEW.oid, NEW.valortotal, NEW.fretista);
	END IF;
	RETURN NEW;
END';

CREATE OR REPLACE TRIGGER meb_ordemservico_titulo_receber AFTER INSERT OR UPDATE OF status ON meb_ordemservico
	FOR EACH ROW EXECUTE FUNCTION meb_gera_titulo_receber();
