#!/usr/bin/python3
"""Makes src/main/assets/video/clip.vid with Debian's ffmpeg: 3 s of a QCIF (176x144) H.263 test
pattern at 25 fps and a 440 Hz mp3 tone, wrapped in the app's clip format: a 12-byte header
(frames, fps, width, height as LE16, mp3 length as LE32), the mp3, then [LE16 length][frame]
for each H.263 picture (split at its picture start code)."""
import os, re, struct, subprocess, tempfile

FPS, SECONDS, W, H = 25, 3, 176, 144
OUT = os.path.join(os.path.dirname(os.path.dirname(os.path.abspath(__file__))), "src/main/assets/video/clip.vid")
with tempfile.TemporaryDirectory() as tmp:
    video, audio = os.path.join(tmp, "clip.263"), os.path.join(tmp, "tone.mp3")
    ffmpeg = ["ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i"]
    subprocess.run(ffmpeg + ["testsrc=size=%dx%d:rate=%d" % (W, H, FPS), "-t", str(SECONDS),
                             "-c:v", "h263", "-q:v", "8", "-g", str(FPS), "-f", "h263", video], check=True)
    subprocess.run(ffmpeg + ["sine=frequency=440:duration=%d" % SECONDS, "-c:a", "libmp3lame", "-b:a", "32k", audio], check=True)
    stream, mp3 = open(video, "rb").read(), open(audio, "rb").read()
starts = [m.start() for m in re.finditer(rb"\x00\x00[\x80-\x83]", stream)]
frames = [stream[a:b] for a, b in zip(starts, starts[1:] + [len(stream)])]
assert max(map(len, frames)) < 10000  # UiVideo reads a frame into 10000 bytes
os.makedirs(os.path.dirname(OUT), exist_ok=True)
with open(OUT, "wb") as f:
    f.write(struct.pack("<HHHHI", len(frames), FPS, W, H, len(mp3)) + mp3)
    for frame in frames:
        f.write(struct.pack("<H", len(frame)) + frame)
print(OUT, len(frames), "frames")
