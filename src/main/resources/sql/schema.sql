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
  remark VARCHAR(255),
  is_super INT NOT NULL DEFAULT 0,
  is_deleted INT NOT NULL DEFAULT 0,
  create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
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
  `state` INT DEFAULT 0,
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
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `update_time` DATETIME,
  `room_id` INT,
  `number` VARCHAR(255),
  `state` INT DEFAULT 0,
  `student_id` INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_dorm_lou_floor_room (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `floor_id` INT,
  `room_no` VARCHAR(255),
  `status` INT DEFAULT 0,
  `explain` VARCHAR(255),
  `user_type` VARCHAR(255),
  `sex` INT,
  `lou_id` INT,
  `direction` INT,
  `sort` INT,
  `room_type` INT DEFAULT 1,
  `room_img` VARCHAR(255),
  `room_remark` VARCHAR(255),
  `locked_status` INT DEFAULT 0,
  `religious` VARCHAR(255),
  `room_size_type` INT
) DEFAULT CHARSET = utf8mb4;

-- The tables of the entities (pojos/dao), with the columns they map.

CREATE TABLE IF NOT EXISTS as_device (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `name` VARCHAR(255),
  `ip` VARCHAR(255),
  `status` VARCHAR(255),
  `lou_id` INT,
  `user` VARCHAR(255),
  `address` VARCHAR(255),
  `inout` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS as_device_time (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `name` VARCHAR(255),
  `szn_no` INT,
  `cfg` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS as_device_time_config (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `name` VARCHAR(255),
  `start_date` VARCHAR(255),
  `end_date` VARCHAR(255),
  `time_id` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS as_device_time_lou (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `time_id` VARCHAR(255),
  `lou_id` INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS as_device_time_user (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `update_time` DATETIME,
  `time_id` VARCHAR(255),
  `user_no` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS as_device_user (
  `id` VARCHAR(64) PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `device_id` VARCHAR(255),
  `user_no` VARCHAR(255),
  `card_no` VARCHAR(255),
  `bind_no` VARCHAR(255),
  `szn_time` INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS auth_manage_college (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `manager_id` INT,
  `college_id` INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS auth_manage_lou (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `manager_id` INT,
  `lou_id` INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS auth_manager_role (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `update_time` DATETIME,
  `manager_id` INT,
  `role_id` INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS auth_manager_type (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `manager_id` INT,
  `type` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS auth_menu_action (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `mode_id` VARCHAR(255),
  `name` VARCHAR(255),
  `action` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS auth_role_action (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `role_id` INT,
  `action_id` INT,
  `module_id` INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS base_system_enum (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `type_code` VARCHAR(255),
  `type_name` VARCHAR(255),
  `enum_code` VARCHAR(255),
  `enum_name` VARCHAR(255),
  `sort_order` INT,
  `is_enabled` INT,
  `remark` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_bind_apply_record (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `update_time` DATETIME,
  `type` INT,
  `student_number` VARCHAR(255),
  `phone` VARCHAR(255),
  `openid` VARCHAR(255),
  `status` INT,
  `fail_reason` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_door_lock_info (
  `id` BIGINT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `update_time` DATETIME,
  `room_id` INT,
  `user_id` INT,
  `user_name` VARCHAR(255),
  `device_title` VARCHAR(255),
  `device_lock_id` VARCHAR(255),
  `lock_data` VARCHAR(255),
  `key_data` VARCHAR(255),
  `device_password` VARCHAR(255),
  `voice_type` INT,
  `electricity` INT,
  `is_open` INT,
  `open_info` VARCHAR(255),
  `status` INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_door_lock_key (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `update_time` DATETIME,
  `lock_id` VARCHAR(255),
  `key_name` VARCHAR(255),
  `key_type` VARCHAR(255),
  `key_data` VARCHAR(255),
  `user_type` INT,
  `user_id` INT,
  `user_name` VARCHAR(255),
  `visit_phone` VARCHAR(255),
  `times` INT,
  `key_start_time` DATETIME,
  `key_end_time` DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_door_lock_open_date (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `lock_id` VARCHAR(255),
  `open_week_day` VARCHAR(255),
  `open_start_time` VARCHAR(255),
  `open_end_time` VARCHAR(255),
  `remark` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_door_lock_operate_record (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `update_time` DATETIME,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `user_id` VARCHAR(255),
  `student_number` VARCHAR(255),
  `student_name` VARCHAR(255),
  `phone` VARCHAR(255),
  `campus_id` INT,
  `college_id` INT,
  `specialty_id` INT,
  `class_grade` VARCHAR(255),
  `door_lock_id` BIGINT,
  `type` INT,
  `result` INT,
  `fail_reason` VARCHAR(255),
  `key_id` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_electricity_fee (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `apply_id` INT,
  `amount` DECIMAL(12,2),
  `fee_date` DATETIME,
  `operator_id` VARCHAR(255),
  `operator_name` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mobile_user (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `update_time` DATETIME,
  `account` VARCHAR(255),
  `password` VARCHAR(255),
  `user_name` VARCHAR(255),
  `user_type` VARCHAR(255),
  `user_type_id` VARCHAR(255),
  `manager_id` VARCHAR(255),
  `status` VARCHAR(255),
  `refuse_reason` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_common_pitfall (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `name` VARCHAR(255),
  `severity` VARCHAR(255),
  `remarks` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_document (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `update_time` DATETIME,
  `title` VARCHAR(255),
  `content` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_dorm_area (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `name` VARCHAR(255),
  `campus_id` INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_dorm_lou (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `update_time` DATETIME,
  `campus_id` INT,
  `area_id` VARCHAR(255),
  `lou_dong` VARCHAR(255),
  `seq` INT,
  `user_type` VARCHAR(255),
  `orientation` INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_dorm_lou_floor (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `update_time` DATETIME,
  `lou_id` INT,
  `floor` VARCHAR(255),
  `sex` INT,
  `user_type` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_dorm_lou_floor_room_type (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `room_type_id` INT,
  `room_type_name` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_equipment (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `update_time` DATETIME,
  `name` VARCHAR(255),
  `campus_id` INT,
  `lou_id` INT,
  `floor_id` INT,
  `address` VARCHAR(255),
  `status` INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_equipment_record (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `update_time` DATETIME,
  `equipment_id` INT,
  `troubleshooting_time` DATETIME,
  `remark` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_export_records (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `name` VARCHAR(255),
  `date` VARCHAR(255),
  `type` INT,
  `path` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_handling_method (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `name` VARCHAR(255),
  `remarks` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_house_apply (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `update_time` DATETIME,
  `student_id` VARCHAR(255),
  `student_name` VARCHAR(255),
  `current_state` VARCHAR(255),
  `house_options` VARCHAR(255),
  `house_files` VARCHAR(255),
  `selected_house_id` BIGINT,
  `payment_voucher_path` VARCHAR(255),
  `apply_type` VARCHAR(255),
  `is_payment_verified` INT,
  `apply_start_time` DATETIME,
  `apply_end_time` DATETIME,
  `check_out_time` DATETIME,
  `apply_payment_type` VARCHAR(255),
  `refund_type` VARCHAR(255),
  `bank_type` INT,
  `bank_card_number` VARCHAR(255),
  `bank_card_account` VARCHAR(255),
  `bank_card_info` VARCHAR(255),
  `bank_receipts_path` VARCHAR(255),
  `agreement_path` VARCHAR(255),
  `rejected_reason` VARCHAR(255),
  `old_room_photo` VARCHAR(255),
  `student_number` VARCHAR(255),
  `selected_house_name` VARCHAR(255),
  `electronic_payment_path` VARCHAR(255),
  `certificate_path` VARCHAR(255),
  `college_id` INT,
  `lou_id` VARCHAR(255),
  `instructor_name` VARCHAR(255),
  `instructor_id` INT,
  `old_room_id` INT,
  `old_room_name` VARCHAR(255),
  `student_phone` VARCHAR(255),
  `student_sex` INT,
  `signature` VARCHAR(255),
  `scholarship_type` VARCHAR(255),
  `scholarship_files` VARCHAR(255),
  `scholarship_monthly_amount` DECIMAL(12,2),
  `scholarship_end_time` DATETIME,
  `has_scholarship` INT,
  `is_semester_end` INT,
  `out_text` VARCHAR(255),
  `ac_remote` INT,
  `furniture` INT,
  `room_mate` INT,
  `parent_id` INT,
  `parent_type` INT,
  `current_operator_id` VARCHAR(255),
  `current_operator_name` VARCHAR(255),
  `should_pay_amount` DECIMAL(12,2) DEFAULT 0,
  `should_refund_amount` DECIMAL(12,2),
  `scholarship_start_time` DATETIME,
  `scholarship_type_id` BIGINT,
  `scholarship_monthly_reduction` DECIMAL(12,2),
  `scholarship_daily_reduction` DECIMAL(12,2),
  `total_amount` DECIMAL(12,2),
  `reduction_amount` DECIMAL(12,2),
  `payment_status` VARCHAR(255),
  `payment_standard` VARCHAR(255),
  `room_size_type` INT,
  `actual_payment_type` VARCHAR(255),
  `payment_time_start` DATETIME,
  `payment_time_end` DATETIME,
  `payment_rejected_reason` VARCHAR(255),
  `deposit` DECIMAL(12,2) DEFAULT 0,
  `actual_pay_amount` DECIMAL(12,2) DEFAULT 0,
  `actual_deposit` DECIMAL(12,2) DEFAULT 0,
  `current_step_name` VARCHAR(255),
  `bill_detail` TEXT,
  `old_bill_detail` TEXT,
  `confirm_signature` VARCHAR(255),
  `apply_room_size_type` INT,
  `room_info` TEXT,
  `stay_month` INT,
  `refund_money_actual` DECIMAL(12,2),
  `payment_replay` TEXT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_housemaster (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `update_time` DATETIME,
  `name` VARCHAR(255),
  `sex` VARCHAR(255),
  `no` VARCHAR(255),
  `phone` VARCHAR(255),
  `remarks` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_inspect_quest (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `update_time` DATETIME,
  `title` VARCHAR(255),
  `lou_id` INT,
  `lou_name` VARCHAR(255),
  `floor_id` INT,
  `floor_name` VARCHAR(255),
  `type` INT,
  `remark` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_inspect_quest_template (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `title` VARCHAR(255),
  `quest_ids` VARCHAR(255),
  `lou_json` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_inspect_quest_template_date (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `name` VARCHAR(255),
  `template_id` VARCHAR(255),
  `user_ids` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_inspect_quest_user (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `update_time` DATETIME,
  `quest_id` VARCHAR(255),
  `period_id` VARCHAR(255),
  `user_id` VARCHAR(255),
  `inspect_id` VARCHAR(255),
  `is_inspect` INT DEFAULT 0,
  `inspect_time` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_investigate_academic_year (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `name` VARCHAR(255),
  `start_time` DATETIME,
  `end_time` DATETIME,
  `ext` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_investigate_period (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `update_time` DATETIME,
  `name` VARCHAR(255),
  `start_time` DATETIME,
  `end_time` DATETIME,
  `extd` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_investigate_period_quest (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `period_id` VARCHAR(255),
  `name` VARCHAR(255),
  `start_time` DATETIME,
  `end_time` DATETIME,
  `remark` VARCHAR(255),
  `user_lou` TEXT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_investigate_period_user (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `quest_id` VARCHAR(255),
  `period_id` VARCHAR(255),
  `user_id` VARCHAR(255),
  `room_id` VARCHAR(255),
  `is_inspect` INT DEFAULT 0,
  `inspect_time` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_investigate_record (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `update_time` DATETIME,
  `address` VARCHAR(255),
  `date` VARCHAR(255),
  `department_name` VARCHAR(255),
  `department_id` VARCHAR(255),
  `remarks` VARCHAR(255),
  `type` VARCHAR(255),
  `room_id` VARCHAR(255),
  `photograph` VARCHAR(255),
  `user_id` VARCHAR(255),
  `status` INT,
  `complete_picture` VARCHAR(255),
  `is_report` INT,
  `quest_id` VARCHAR(255),
  `inspect_quest_id` VARCHAR(255),
  `severity` VARCHAR(255),
  `responsible_persons` VARCHAR(255),
  `responsible_person_names` VARCHAR(255),
  `inspect_status` INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_relationship_lou (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `update_time` DATETIME,
  `housemaster_id` VARCHAR(255),
  `lou_id` INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_school_campus (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `name` VARCHAR(255),
  `english_name` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_school_campus_college (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `campus_id` INT,
  `name` VARCHAR(255),
  `english_name` VARCHAR(255),
  `synopsis` VARCHAR(255),
  `sort` INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_school_campus_specialty (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `update_time` DATETIME,
  `campus_id` INT,
  `college_id` INT,
  `name` VARCHAR(255),
  `english_name` VARCHAR(255),
  `synopsis` VARCHAR(255),
  `sort` INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_student_check_assign (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `st_checkeds` TEXT,
  `bed_checkeds` TEXT,
  `customName` VARCHAR(255),
  `remarks` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_student_check_assign_details (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `assign_id` INT,
  `st_id` INT,
  `bed_id` INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_student_classification (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `name` VARCHAR(255),
  `remark` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_student_import_exception (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_user (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `no` VARCHAR(255),
  `name` VARCHAR(255),
  `type` INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_mode_user_type_forbidden (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `type` INT,
  `remark` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_room_payment (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `update_time` DATETIME,
  `room_size_type` INT,
  `payment_standard` INT,
  `daily_rate` INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_scholarship_record (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `update_time` DATETIME,
  `student_id` VARCHAR(255),
  `scholarship_type_id` BIGINT,
  `start_time` DATETIME,
  `end_time` DATETIME,
  `files` VARCHAR(255),
  `remark` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_scholarship_type (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `type_name` VARCHAR(255),
  `monthly_reduction` DECIMAL(12,2),
  `daily_reduction` DECIMAL(12,2),
  `is_enabled` INT,
  `sort_order` INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_student_check_process (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `update_time` DATETIME,
  `name` VARCHAR(255),
  `type` INT,
  `sum_count` INT,
  `success_count` INT,
  `fail_count` INT,
  `address` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_student_check_records (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `check_id` INT,
  `argument` VARCHAR(255),
  `photograph` VARCHAR(255),
  `sort` INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_student_dorm_change (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `update_time` DATETIME,
  `student_id` INT,
  `type` INT,
  `dorm_id` INT,
  `to_dorm_id` INT,
  `quit_type` VARCHAR(255),
  `remark` VARCHAR(255),
  `status` VARCHAR(255),
  `path` VARCHAR(255),
  `process_id` INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_user_bmd (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `user_no` VARCHAR(255),
  `code` VARCHAR(255),
  `name` VARCHAR(255),
  `phone` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_user_delay (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `update_time` DATETIME,
  `user_no` VARCHAR(255),
  `year` INT,
  `remark` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dm_user_ykt (
  `id` VARCHAR(64) PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME DEFAULT CURRENT_TIMESTAMP,
  `update_time` DATETIME,
  `student_code` VARCHAR(255),
  `name` VARCHAR(255),
  `account_no` VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS log_login (
  `id` INT AUTO_INCREMENT PRIMARY KEY,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME,
  `update_time` DATETIME,
  `manager_id` INT
) DEFAULT CHARSET = utf8mb4;


-- The views: a bed with its room, floor, building and area; a student with the names of his campus, college and major.

CREATE OR REPLACE VIEW v_dorm AS
SELECT d.id, d.is_deleted, d.create_time, d.update_time, d.number, d.state, d.student_id, d.room_id,
       r.room_no, r.floor_id, f.floor AS floor_no, f.sex AS floor_sex, f.lou_id, l.lou_dong AS lou_no,
       l.area_id, a.name AS area_name, l.campus_id
FROM dm_mode_dorm d
LEFT JOIN dm_mode_dorm_lou_floor_room r ON r.id = d.room_id
LEFT JOIN dm_mode_dorm_lou_floor f ON f.id = r.floor_id
LEFT JOIN dm_mode_dorm_lou l ON l.id = f.lou_id
LEFT JOIN dm_mode_dorm_area a ON a.id = l.area_id;

CREATE OR REPLACE VIEW v_student AS
SELECT s.*, c.name AS campus_name, co.name AS department_name, sp.name AS specialty_name
FROM dm_mode_student s
LEFT JOIN dm_mode_school_campus c ON c.id = s.campus_id
LEFT JOIN dm_mode_school_campus_college co ON co.id = s.college_id
LEFT JOIN dm_mode_school_campus_specialty sp ON sp.id = s.specialty_id;

-- Seed: the first manager account (admin) with the role 超级管理员, so that a fresh database has
-- someone who can sign in (GET /check/test?no=admin, or CAS) and create the other managers and roles;
-- and the roles 辅导员 (40) and 门卫 (41), whose ids the code fixes for counsellors and doormen (their lists and
-- mobile accounts) but the role page never gives (it takes the next free id).
INSERT INTO auth_role (id, name, remark, is_deleted, create_time, update_time)
SELECT 1, '超级管理员', '', 0, NOW(), NOW() FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM auth_role);
INSERT INTO auth_role (id, name, remark, is_deleted, create_time, update_time)
SELECT 40, '辅导员', '', 0, NOW(), NOW() FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM auth_role WHERE id = 40);
INSERT INTO auth_role (id, name, remark, is_deleted, create_time, update_time)
SELECT 41, '门卫', '', 0, NOW(), NOW() FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM auth_role WHERE id = 41);
INSERT INTO auth_manager (id, account, nick_name, is_super, is_deleted, create_time, update_time)
SELECT 1, 'admin', '管理员', 1, 0, NOW(), NOW() FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM auth_manager);
INSERT INTO auth_manager_role (manager_id, role_id, is_deleted, create_time, update_time)
SELECT 1, 1, 0, NOW(), NOW() FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM auth_manager_role);

-- Seed: the system parameter counselor_role_id (辅导员角色), read by the student list (it fails without the row) and
-- the student imports, but written by no code path (only by hand on the parameters page); its value is the
-- default that AuthManagerOpsController assumes when the row is missing.
INSERT INTO base_system_config (config_key, config_val, config_type, remark, is_deleted, create_time, update_time)
SELECT 'counselor_role_id', '40', 0, '辅导员角色id', 0, NOW(), NOW() FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM base_system_config WHERE config_key = 'counselor_role_id');

-- Seed: the room types that GET /room_no/room/type lists, written by no code path. The code knows two kinds:
-- room_type 1, a dormitory room with beds (the default, the import's, the one the pickers list), and any other
-- type, a room without beds (saving a room as such takes its beds away).
INSERT INTO dm_mode_dorm_lou_floor_room_type (room_type_id, room_type_name, is_deleted, create_time, update_time)
SELECT t.id, t.name, 0, NOW(), NOW() FROM (SELECT 1 AS id, '宿舍' AS name UNION ALL SELECT 2, '非宿舍') t
WHERE NOT EXISTS (SELECT 1 FROM dm_mode_dorm_lou_floor_room_type r WHERE r.room_type_id = t.id);
