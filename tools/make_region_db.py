#!/usr/bin/env python3
# Builds src/main/assets/region.db, the small region database read by RegionDbHelper
# (tables province, city, district; the name is GBK text at column index 2).
import os, sqlite3
REGIONS = [
    ("350000", "福建省", [("350100", "福州市", [("350102", "鼓楼区"), ("350103", "台江区")])]),
    ("110000", "北京市", [("110100", "北京市", [("110101", "东城区"), ("110105", "朝阳区")])]),
    ("310000", "上海市", [("310100", "上海市", [("310101", "黄浦区"), ("310115", "浦东新区")])]),
    ("440000", "广东省", [("440100", "广州市", [("440104", "越秀区"), ("440106", "天河区")]),
                          ("440300", "深圳市", [("440304", "福田区"), ("440305", "南山区")]),
                          ("441900", "东莞市", [])]),
]
out = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "assets", "region.db")
if os.path.exists(out):
    os.remove(out)
db = sqlite3.connect(out)
db.execute("create table province (_id integer primary key, code text, name blob)")
db.execute("create table city (_id integer primary key, code text, name blob, pcode text)")
db.execute("create table district (_id integer primary key, code text, name blob, pcode text)")
for pcode, pname, cities in REGIONS:
    db.execute("insert into province (code, name) values (?, ?)", (pcode, pname.encode("gbk")))
    for ccode, cname, districts in cities:
        db.execute("insert into city (code, name, pcode) values (?, ?, ?)", (ccode, cname.encode("gbk"), pcode))
        for dcode, dname in districts:
            db.execute("insert into district (code, name, pcode) values (?, ?, ?)", (dcode, dname.encode("gbk"), ccode))
db.commit()
db.execute("vacuum")
db.close()
