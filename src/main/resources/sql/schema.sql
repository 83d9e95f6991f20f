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

-- Read at start: VersionInitializer's first-start steps (AsDeviceService.dataSynchronization, DmModeStudentService.roomType).

CREATE TABLE IF NOT EXISTS as_record (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `device_id` VARCHAR(255),
  `user_no` VARCHAR(255),
  `user_name` VARCHAR(255),
  `college_id` VARCHAR(255),
  `college_name` VARCHAR(255),
  `major_id` VARCHAR(255),
  `major_name` VARCHAR(255),
  `class_name` VARCHAR(255),
  `lou_id` VARCHAR(255),
  `lou_name` VARCHAR(255),
  `event_type` VARCHAR(255),
  `open_type` VARCHAR(255),
  `result` VARCHAR(255),
  `error_code` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_student (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `name` VARCHAR(255),
  `sex` INT,
  `student_number` VARCHAR(255),
  `grade` VARCHAR(255),
  `campus_id` INT,
  `college_id` INT,
  `specialty_id` INT,
  `class_grade` VARCHAR(255),
  `state` INT,
  `bed_id` INT,
  `check_in_id` INT,
  `status` INT,
  `classification_id` VARCHAR(255),
  `educational_system` VARCHAR(255),
  `phone` VARCHAR(255),
  `type` INT,
  `openid` VARCHAR(255),
  `nationality` VARCHAR(255),
  `passport_number` VARCHAR(255),
  `passport_photo` VARCHAR(255),
  `visa_photo` VARCHAR(255),
  `entry_stamp_photo` VARCHAR(255),
  `learning_Type` VARCHAR(255),
  `study_duration` VARCHAR(255),
  `visa_expiry_time` DATETIME,
  `religious` VARCHAR(255),
  `native_language` VARCHAR(255),
  `scholarship_type` VARCHAR(255),
  `scholarship_amount` DECIMAL(12,2),
  `payment_time_start` DATETIME,
  `payment_time_end` DATETIME,
  `admission_year` VARCHAR(255),
  `counselor_id` VARCHAR(255),
  `counselor_name` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_dorm (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `room_id` INT,
  `number` VARCHAR(255),
  `state` INT,
  `student_id` INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_dorm_lou_floor_room (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `floor_id` INT,
  `room_no` VARCHAR(255),
  `status` INT,
  `explain` VARCHAR(255),
  `user_type` VARCHAR(255),
  `sex` INT,
  `lou_id` INT,
  `direction` INT,
  `sort` INT,
  `room_type` INT,
  `room_img` VARCHAR(255),
  `room_remark` VARCHAR(255),
  `locked_status` INT,
  `religious` VARCHAR(255),
  `room_size_type` INT
) DEFAULT CHARSET = utf8mb4;
