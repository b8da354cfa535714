#!/usr/bin/python3
"""Renders a machine font into the app's bitmap font format (src/main/assets/font).

Usage: /usr/bin/python3 tools/makefonts.py   (Debian's python3-pil with raqm, fonts-dejavu-core)
FontN.dat copies DejaVu Sans and FontB.dat DejaVu Sans Bold. Each size gets a glyph table
<p><size>.dat (height byte, then 6-byte records: ch, code LE16, pos LE16, w) and a strip image
<p><size>.png, transparent but where the glyph is. Records: printable ASCII, then four forms
(alone, joined before, joined after, both) of each character of MyLib.unicodeToAnsi's table.
"""
import os, re, struct
from PIL import Image, ImageDraw, ImageFont

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, "src/main/assets/font")
FACES = {"N": "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf",
         "B": "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf"}
SIZES = range(12, 64, 2)
ZWJ = "\u200d"
FORMAT_CHARS = {0x200C, 0x200D, 0x200E, 0x200F}


def ansi_table():
    src = open(os.path.join(ROOT, "src/main/java/com/lanvetor/MyLib.java"), encoding="utf-8").read()
    body = src[src.index("unicodeToAnsi(String"):]
    body = body[body.index("{", body.index("cnvTable")) + 1:body.index("};")]
    return [int(v, 16) for v in re.findall(r"0x[0-9A-Fa-f]+", body)]


def glyphs():
    for c in range(32, 127):
        yield c, c, [chr(c)]
    for j, code in enumerate(ansi_table()):
        c = chr(code)
        yield 0x80 + j, code, [c, ZWJ + c, c + ZWJ, ZWJ + c + ZWJ]


def make(prefix, path, size):
    font = ImageFont.truetype(path, size, layout_engine=ImageFont.Layout.RAQM)
    ascent, descent = font.getmetrics()
    height = ascent + descent
    records, cells = [], []
    pos = 0
    for ch, code, forms in glyphs():
        for text in forms:
            w = 0 if code in FORMAT_CHARS else round(font.getlength(text, direction="rtl"))
            records.append(struct.pack("<BHHB", ch, code, pos, w))
            cells.append((pos, text, w))
            pos += w
    strip = Image.new("RGBA", (max(pos, 1), height), (0, 0, 0, 0))
    mask = Image.new("L", strip.size, 0)
    draw = ImageDraw.Draw(mask)
    for x, text, w in cells:
        if w:
            cell = Image.new("L", (w, height), 0)
            ImageDraw.Draw(cell).text((0, 0), text, font=font, fill=255, direction="rtl")
            mask.paste(cell, (x, 0))
    strip.paste((255, 255, 255, 255), mask=mask.point(lambda v: 255 if v >= 128 else 0))
    name = "%s%d" % (prefix.lower(), size)
    strip.save(os.path.join(OUT, name + ".png"), optimize=True)
    with open(os.path.join(OUT, name + ".dat"), "wb") as f:
        f.write(bytes([height]) + b"".join(records))
    return "%d,%s.dat;" % (size, name)


os.makedirs(OUT, exist_ok=True)
for prefix, path in FACES.items():
    index = "".join(make(prefix, path, size) for size in SIZES)
    with open(os.path.join(OUT, "Font%s.dat" % prefix), "w") as f:
        f.write(index + "\n")
