-- The program's schema, loaded at every start: every statement is idempotent.

CREATE TABLE IF NOT EXISTS base_system_config (
  id INT AUTO_INCREMENT PRIMARY KEY,
  config_key VARCHAR(100) NOT NULL,
  config_val TEXT,
  config_type INT DEFAULT 0,
  remark VARCHAR(255),
  is_deleted INT NOT NULL DEFAULT 0,
  create_time DATETIME,
  update_time DATETIME,
  KEY idx_config_key (config_key)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS auth_manager (
  id INT AUTO_INCREMENT PRIMARY KEY,
  account VARCHAR(100),
  password VARCHAR(255),
  nick_name VARCHAR(100),
  phone VARCHAR(50),
  is_deleted INT NOT NULL DEFAULT 0,
  create_time DATETIME,
  update_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS auth_role (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(100),
  remark VARCHAR(255),
  is_deleted INT NOT NULL DEFAULT 0,
  create_time DATETIME,
  update_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS auth_module (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(100),
  path VARCHAR(255),
  icon VARCHAR(255),
  seq INT DEFAULT 0,
  is_deleted INT NOT NULL DEFAULT 0,
  create_time DATETIME,
  update_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS auth_modulesub (
  id INT AUTO_INCREMENT PRIMARY KEY,
  module_id INT,
  name VARCHAR(100),
  path VARCHAR(255),
  icon VARCHAR(255),
  type INT,
  seq INT DEFAULT 0,
  is_deleted INT NOT NULL DEFAULT 0,
  create_time DATETIME,
  update_time DATETIME
) DEFAULT CHARSET = utf8mb4;
