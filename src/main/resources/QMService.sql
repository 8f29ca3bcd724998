-- QMService schema: one row per service in service, and for the i-th service a table counter<i>
-- holding one row with its current call token.
CREATE TABLE service (service_name VARCHAR(50));
CREATE TABLE counter1 (current_call_token VARCHAR(20));
