CREATE INDEX orders_customer ON orders (customer_id);
CREATE VIEW customer_totals AS SELECT customer_id, SUM(total) AS total FROM orders GROUP BY customer_id;
