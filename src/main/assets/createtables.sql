-- The account database. Queries read columns by index: the column order of every table and view
-- follows the *_INDEX constants in VirginContentContract.

CREATE TABLE accounts (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    service_number TEXT NOT NULL UNIQUE,
    service_type INTEGER,
    access_pin TEXT,
    auth_failed INTEGER NOT NULL DEFAULT 0,
    nickname TEXT,
    virgin_account_id TEXT
);

CREATE TABLE postpaid_balance (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    fk_account_id INTEGER NOT NULL REFERENCES accounts(_id),
    billing_startdate INTEGER,
    billing_enddate INTEGER,
    prorated_startdate INTEGER,
    prorated_enddate INTEGER,
    excluded_usage_cents INTEGER,
    included_usage_cents INTEGER,
    included_value_cents INTEGER,
    prorated_value_cents INTEGER,
    rollover_value_cents INTEGER,
    rollover_usage_cents INTEGER,
    total_value_cents INTEGER,
    update_time INTEGER
);

CREATE TABLE postpaid_data_balance (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    fk_account_id INTEGER NOT NULL REFERENCES accounts(_id),
    included_kb INTEGER,
    used_kb INTEGER,
    excess_used_kb INTEGER,
    data_add_included_kb INTEGER,
    data_add_used_kb INTEGER,
    excess_data_cost_per_kb REAL,
    update_time INTEGER,
    data_rollover_kb INTEGER,
    data_rollover_used_kb INTEGER,
    data_rewards_kb INTEGER,
    data_rewards_used_kb INTEGER,
    roaming_usage TEXT,
    data_usage TEXT
);

CREATE TABLE bill_balance (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    fk_account_id INTEGER NOT NULL REFERENCES accounts(_id),
    total_amount REAL,
    gst_amount REAL,
    creditcard_fee_amount REAL,
    creditcard_fee_exc_gst_amount REAL,
    creditcard_fee_gst_amount REAL
);

CREATE TABLE prepaid_balance (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    fk_account_id INTEGER NOT NULL REFERENCES accounts(_id),
    credit_remaining_cents INTEGER,
    credit_expiry INTEGER,
    extra_credit_remaining_cents INTEGER,
    extra_credit_expiry INTEGER,
    bonus_credit_remaining_cents INTEGER,
    bonus_credit_expiry INTEGER,
    bonus_voice_minutes_remaining INTEGER,
    bonus_voice_expiry INTEGER,
    bonus_text_remaining INTEGER,
    bonus_text_expiry INTEGER,
    server_update_time INTEGER,
    update_time INTEGER
);

CREATE TABLE prepaid_data_balance (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    fk_account_id INTEGER NOT NULL REFERENCES accounts(_id),
    plan_data_remaining_kb INTEGER,
    plan_data_expiry INTEGER,
    included_data_remaining_kb INTEGER,
    included_data_expiry INTEGER,
    bonus_data_remaining_kb INTEGER,
    bonus_data_expiry INTEGER,
    update_time INTEGER
);

-- The newest value row and the newest data row of each postpaid account.
CREATE VIEW current_postpaid_balance AS
SELECT b._id, b.fk_account_id, b.billing_startdate, b.billing_enddate, b.prorated_startdate,
    b.prorated_enddate, b.excluded_usage_cents, b.included_usage_cents, b.included_value_cents,
    b.prorated_value_cents, b.rollover_value_cents, b.rollover_usage_cents, b.total_value_cents,
    b.update_time, d.included_kb, d.used_kb, d.excess_used_kb, d.data_add_included_kb,
    d.data_add_used_kb, d.excess_data_cost_per_kb, d.update_time AS data_update_time,
    d.data_rollover_kb, d.data_rollover_used_kb, d.data_rewards_kb, d.data_rewards_used_kb,
    d.roaming_usage, d.data_usage
FROM postpaid_balance b
LEFT JOIN postpaid_data_balance d ON d._id =
    (SELECT MAX(_id) FROM postpaid_data_balance WHERE fk_account_id = b.fk_account_id)
WHERE b._id = (SELECT MAX(_id) FROM postpaid_balance WHERE fk_account_id = b.fk_account_id);

CREATE VIEW bill_balance_view AS
SELECT b._id, b.fk_account_id, a.virgin_account_id, b.total_amount, b.gst_amount,
    b.creditcard_fee_amount, b.creditcard_fee_exc_gst_amount, b.creditcard_fee_gst_amount
FROM bill_balance b JOIN accounts a ON a._id = b.fk_account_id;

CREATE VIEW prepaid_balance_view AS
SELECT * FROM prepaid_balance;

-- The newest credit row and the newest data row of each prepaid account.
CREATE VIEW current_prepaid_balance AS
SELECT b._id, b.fk_account_id, b.credit_remaining_cents, b.credit_expiry,
    b.extra_credit_remaining_cents, b.extra_credit_expiry, b.bonus_credit_remaining_cents,
    b.bonus_credit_expiry, b.bonus_voice_minutes_remaining, b.bonus_voice_expiry,
    b.bonus_text_remaining, b.bonus_text_expiry, b.server_update_time, b.update_time,
    d.plan_data_remaining_kb, d.plan_data_expiry, d.included_data_remaining_kb,
    d.included_data_expiry, d.bonus_data_remaining_kb, d.bonus_data_expiry,
    d.update_time AS data_update_time
FROM prepaid_balance b
LEFT JOIN prepaid_data_balance d ON d._id =
    (SELECT MAX(_id) FROM prepaid_data_balance WHERE fk_account_id = b.fk_account_id)
WHERE b._id = (SELECT MAX(_id) FROM prepaid_balance WHERE fk_account_id = b.fk_account_id);

-- Each account with the time its balance was last stored (0 before the first).
CREATE VIEW accounts_last_updated AS
SELECT a._id, a.service_number, a.service_type, a.access_pin, a.auth_failed, a.nickname,
    a.virgin_account_id,
    MAX(COALESCE((SELECT MAX(update_time) FROM postpaid_balance WHERE fk_account_id = a._id), 0),
        COALESCE((SELECT MAX(update_time) FROM prepaid_balance WHERE fk_account_id = a._id), 0))
        AS last_updated
FROM accounts a;
