-- states.db (StatesDbInstaller, StatesStore): Iran's provinces by the codes the shop stores.
-- Build with `sqlite3 states.db < states.sql`
CREATE TABLE states (id TEXT, name TEXT);
INSERT INTO states (id, name) VALUES
  ('THR', 'تهران'), ('ABZ', 'البرز'), ('ESF', 'اصفهان'), ('FRS', 'فارس'), ('RKH', 'خراسان رضوی'),
  ('NKH', 'خراسان شمالی'), ('SKH', 'خراسان جنوبی'), ('EAZ', 'آذربایجان شرقی'), ('WAZ', 'آذربایجان غربی'),
  ('ADL', 'اردبیل'), ('GIL', 'گیلان'), ('MZN', 'مازندران'), ('GLS', 'گلستان'), ('SMN', 'سمنان'),
  ('QHM', 'قم'), ('MKZ', 'مرکزی'), ('GZN', 'قزوین'), ('ZJN', 'زنجان'), ('HDN', 'همدان'),
  ('KRD', 'کردستان'), ('KRH', 'کرمانشاه'), ('ILM', 'ایلام'), ('LRS', 'لرستان'), ('KHZ', 'خوزستان'),
  ('CHB', 'چهارمحال و بختیاری'), ('KBD', 'کهگیلویه و بویراحمد'), ('BHR', 'بوشهر'), ('HRZ', 'هرمزگان'),
  ('KRN', 'کرمان'), ('YZD', 'یزد'), ('SBN', 'سیستان و بلوچستان');
