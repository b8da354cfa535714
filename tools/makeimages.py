#!/usr/bin/python3
"""Writes the placeholder images of src/main/assets/img: one solid shape each (Debian's python3-pil)."""
import os
from PIL import Image, ImageDraw

OUT = os.path.join(os.path.dirname(os.path.dirname(os.path.abspath(__file__))), "src/main/assets/img")
SHAPES = {  # name: (size, colour, shape)
    "button": ((440, 56), (200, 215, 230), "box"),      # normal: light blue-grey
    "button_sel": ((440, 56), (255, 224, 138), "box"),  # selected: light yellow
    "button_chk": ((440, 56), (168, 230, 161), "box"),  # checked: light green
    "logo": ((64, 64), (51, 102, 153), "circle"),       # the image element: a blue disc
}
os.makedirs(OUT, exist_ok=True)
for name, (size, colour, shape) in SHAPES.items():
    image = Image.new("RGBA", size, (0, 0, 0, 0))
    draw = ImageDraw.Draw(image)
    box = (0, 0, size[0] - 1, size[1] - 1)
    if shape == "circle":
        draw.ellipse(box, fill=colour + (255,))
    else:
        draw.rounded_rectangle(box, radius=10, fill=colour + (255,))
    image.save(os.path.join(OUT, name + ".png"), optimize=True)
