-- Seed of the BigQuery stand-in (stubs/bigquery): each schema is a dataset. H2 column types stand
-- for BigQuery's: BIGINT INT64, DOUBLE PRECISION FLOAT64, NUMERIC NUMERIC, BOOLEAN BOOL, DATE DATE,
-- TIME TIME, TIMESTAMP DATETIME, TIMESTAMP WITH TIME ZONE TIMESTAMP, VARBINARY BYTES, VARCHAR STRING.
CREATE SCHEMA shop;

CREATE TABLE shop.customers (
  id BIGINT NOT NULL,
  name VARCHAR(100),
  vip BOOLEAN,
  balance NUMERIC(12, 2),
  birthday DATE,
  signed_up TIMESTAMP WITH TIME ZONE
);
INSERT INTO shop.customers VALUES
  (1, 'Ada', TRUE, 1250.50, DATE '1990-12-10', TIMESTAMP WITH TIME ZONE '2024-01-15 08:30:00+00:00'),
  (2, 'Brook', FALSE, 0.00, DATE '1985-03-02', TIMESTAMP WITH TIME ZONE '2024-02-01 17:45:12.5+00:00'),
  (3, 'Chen', NULL, NULL, NULL, NULL);

CREATE TABLE shop.orders (
  order_id BIGINT NOT NULL,
  customer_id BIGINT,
  amount DOUBLE PRECISION,
  placed_at TIMESTAMP,
  pickup TIME,
  receipt VARBINARY(16)
);
INSERT INTO shop.orders VALUES
  (100, 1, 19.99, TIMESTAMP '2024-03-01 10:00:00', TIME '12:30:00', X'CAFE'),
  (101, 1, 5.5, TIMESTAMP '2024-03-02 11:15:30', NULL, NULL),
  (102, 2, 120.0, TIMESTAMP '2024-03-05 09:05:00', TIME '18:00:00', X'00FF');

CREATE VIEW shop.customer_totals AS
  SELECT c.name, COUNT(o.order_id) AS orders, SUM(o.amount) AS total
  FROM shop.customers c LEFT JOIN shop.orders o ON o.customer_id = c.id
  GROUP BY c.name;
