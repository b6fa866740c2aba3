#!/usr/bin/env python3
"""Writes values/public.xml and values/ids.xml into OUT so that aapt gives every
resource present in src/main/res the id that the checked-in R.java holds.
Usage: pin_ids.py R.java RES_DIR OUT_DIR"""
import os, re, sys
import xml.etree.ElementTree as ET

r_java, res, out = sys.argv[1:4]
ids = {}
kind = None
for line in open(r_java, encoding="utf-8"):
	m = re.match(r"\s*public static final class (\w+)", line)
	if m:
		kind = m.group(1)
		continue
	m = re.match(r"\s*public static final int (\w+) = (-?\d+);", line)
	if m and kind != "styleable":
		ids[(kind, m.group(1))] = int(m.group(2)) & 0xffffffff

present, declared_ids = set(), set()
values_tags = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
	"attr": "attr", "string-array": "array", "integer-array": "array", "array": "array",
	"integer": "integer", "bool": "bool", "plurals": "plurals"}
for d in sorted(os.listdir(res)):
	base = d.split("-")[0]
	for f in sorted(os.listdir(os.path.join(res, d))):
		path = os.path.join(res, d, f)
		if base != "values":
			present.add((base, f.split(".")[0]))
		else:
			for el in ET.parse(path).getroot().iter():
				name = el.get("name")
				if name is None:
					continue
				if el.tag == "item" and el.get("type"):
					present.add((el.get("type"), name))
					if el.get("type") == "id":
						declared_ids.add(name)
				elif el.tag in values_tags:
					present.add((values_tags[el.tag], name))
		if f.endswith(".xml"):
			for name in re.findall(r"@\+id/(\w+)", open(path, encoding="utf-8").read()):
				present.add(("id", name))

os.makedirs(os.path.join(out, "values"), exist_ok=True)
public, new_ids = [], []
for kind, name in sorted(present):
	rid = ids.get((kind, name.replace(".", "_")))
	if rid is None:
		print("pin_ids: %s/%s is not in R.java" % (kind, name), file=sys.stderr)
		continue
	public.append('\t<public type="%s" name="%s" id="0x%08x"/>' % (kind, name, rid))
	if kind == "id" and name not in declared_ids:
		new_ids.append('\t<item type="id" name="%s"/>' % name)
for f, rows in (("public.xml", public), ("ids.xml", new_ids)):
	with open(os.path.join(out, "values", f), "w", encoding="utf-8") as w:
		w.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % "\n".join(rows))
