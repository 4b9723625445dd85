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
	login varchar(100) UNIQUE,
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

-- issue 10: ordens de serviço (fluxo clássico), ações, tramitação, cancelamento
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
