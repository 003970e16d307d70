#!/usr/bin/env python3
"""Rewrites what Debian's aapt (aapt1) cannot read in the libraries' res/values, in place:
<id name="x"/> becomes <item type="id" name="x"/>, and a format on a framework attribute
(<attr format="float" name="android:alpha"/>) is dropped, as aapt2 does;
in layouts a reference to an id declared further down (@id/x) becomes @+id/x."""
import glob, re, sys

for path in glob.glob(sys.argv[1] + "/*/res/layout*/*.xml"):
    with open(path, encoding="utf-8") as f:
        text = f.read()
    if '="@id/' in text:
        with open(path, "w", encoding="utf-8") as f:
            f.write(text.replace('="@id/', '="@+id/'))

for path in glob.glob(sys.argv[1] + "/*/res/values*/*.xml"):
    with open(path, encoding="utf-8") as f:
        text = f.read()
    fixed = re.sub(r'<id name=', '<item type="id" name=', text)
    fixed = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', fixed)
    fixed = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', fixed)
    if fixed != text:
        with open(path, "w", encoding="utf-8") as f:
            f.write(fixed)
