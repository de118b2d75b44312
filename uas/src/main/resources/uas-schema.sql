-- UAS 数据库结构，MariaDB/MySQL 与 H2 (MODE=MySQL) 通用
CREATE TABLE IF NOT EXISTS user_login (
  user_login_id VARCHAR(64) NOT NULL PRIMARY KEY,
  password VARCHAR(128),
  is_system BOOLEAN,
  enabled BOOLEAN,
  require_password_change BOOLEAN,
  disabled_date_time DATETIME NULL,
  creator VARCHAR(64),
  editor VARCHAR(64),
  update_time DATETIME NULL
);

CREATE TABLE IF NOT EXISTS security_group (
  group_id VARCHAR(64) NOT NULL PRIMARY KEY,
  application_id VARCHAR(64),
  creator VARCHAR(64),
  create_time DATETIME NULL,
  editor VARCHAR(64),
  update_time DATETIME NULL
);

CREATE TABLE IF NOT EXISTS security_permission (
  permission_id VARCHAR(64) NOT NULL PRIMARY KEY,
  application_id VARCHAR(64),
  url VARCHAR(255),
  is_leaf BOOLEAN,
  sequence_num INT,
  creator VARCHAR(64),
  create_time DATETIME NULL,
  editor VARCHAR(64),
  update_time DATETIME NULL
);

CREATE TABLE IF NOT EXISTS security_group_permission (
  group_id VARCHAR(64) NOT NULL,
  permission_id VARCHAR(64) NOT NULL,
  PRIMARY KEY (group_id, permission_id)
);

CREATE TABLE IF NOT EXISTS user_login_security_group (
  user_login_id VARCHAR(64) NOT NULL,
  group_id VARCHAR(64) NOT NULL,
  PRIMARY KEY (user_login_id, group_id)
);
