#!/usr/bin/env python3
# Writes the game's resources into src/main/resources: the data files in the layouts the game's
# readers define, and blank placeholder art (flat single-colour images of the sizes the code draws).
# Run from the project root: python3 tools/make_resources.py
import math, os, struct, zlib

OUT = 'src/main/resources'
labels = open('tools/labels.txt', encoding='utf-8').read().split('\n')[:341]
assert len(labels) == 341


def write(name, data):
    with open(os.path.join(OUT, name.lstrip('/')), 'wb') as f:
        f.write(data)


def png(name, w, h, rgb):
    raw = b''.join(b'\0' + bytes(rgb) * w for _ in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    write(name, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
          + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def packed(name, w, h, colours):
    # header, one palette row per colour, then runs of palette entry 0: 1 index bit, 7 run bits
    runs, left = b'', w * h
    while left:
        n = min(left, 128)
        runs += bytes([(n - 1) << 1])
        left -= n
    head = b'\0' * 4 + struct.pack('>HHBBiBB', w, h, 0, 1, len(runs), len(colours), 1)
    write(name, head + b''.join(struct.pack('>I', c) for c in colours) + runs)


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def midi(notes):
    track = b''
    for note in notes:
        track += bytes([0, 0x90, note, 96, 48, 0x80, note, 0])
    track += b'\0\xff\x2f\0'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track


WHITE, YELLOW, DARK, GREY, GREEN = 0xFFFFFFFF, 0xFFFFD000, 0xFF202020, 0xFF808080, 0xFF208020

# --- art: PNG placeholders, then the packed images the string table names (w, h, palette rows)
png('/logo.png', 120, 60, (255, 255, 255))
png('/goal_new.png', 24, 48, (240, 240, 240))
for n in range(4):
    png('/%d.png' % n, 160, 100, (60, 60, 160))
for index, w, h, rgb in ((307, 420, 200, (20, 60, 20)), (308, 76, 42, (40, 120, 40)), (309, 76, 42, (60, 140, 60)),
                         (311, 128, 128, (30, 110, 30)), (325, 80, 32, (250, 250, 250)), (340, 320, 240, (20, 40, 100))):
    png(labels[index], w, h, rgb)
for index, w, h, colours in ((310, 100, 22, [YELLOW]), (312, 80, 65, [GREEN, 0xFF30A030]), (313, 80, 65, [GREEN, 0xFF30A030]),
                             (315, 40, 45, [GREY]), (316, 135, 19, [DARK]), (317, 13, 740, [GREY]), (318, 13, 901, [WHITE, YELLOW, DARK]),
                             (319, 7, 477, [WHITE, YELLOW, DARK, GREY]), (320, 15, 24, [WHITE, YELLOW, DARK]), (321, 7, 18, [WHITE, YELLOW, DARK, GREY]),
                             (322, 118, 49, [DARK]), (323, 176, 12, [0xFF103060]), (324, 21, 9, [YELLOW]), (327, 40, 45, [GREY]),
                             (329, 12, 48, [GREY]), (330, 8, 518, [GREY]), (331, 185, 44, [0xFF3060A0])):
    packed(labels[index], w, h, colours)
for cup, (w, h) in enumerate(((30, 75), (24, 71), (37, 75), (23, 73), (32, 78), (24, 77), (29, 78))):
    packed(labels[333 + cup], w, h, [YELLOW, GREY, 0xFFC08040])
packed('/tifo.gli', 21, 4, [0xFF808080])

# --- o.bin: header, strings, map block (180 x 68 cells of base tile 0, no overlay), entities, sprites
o = struct.pack('>H', 0) + struct.pack('>H', 341) + b'\0' * 341 * 4 + b''.join(utf(s) for s in labels)
cells = b'\0\xff' * (180 * 68)
o += struct.pack('>Hi', 1, 12 + len(cells)) + b'\0' * 12 + cells


def entity(type, state, layer, sprite, anim, slot, x, y):
    return struct.pack('>BBBBBBii', type, state, layer, sprite, anim, slot, x, y)


ents = [entity(0, 0, 1, 0, 0, 0, 0, -102656) for _ in range(22)]
ents += [entity(2, 0, 1, 1, 0, 1, 0, 0), entity(3, 0, 1, 2, 0, 0, -135168, 0), entity(3, 0, 1, 2, 0, 0, 135168, 0)]
# HUD and effect objects (state 3: not in the scene list), by slot: marker, pointer, cursor, helper,
# aim target, crowd effect, chase, banner (in the scene, placed by the camera), kit preview, goal fronts
ents += [entity(4, 3, 1, 3, 0, slot, 0, 0) for slot in (2, 3, 4, 5)]
ents += [entity(4, 3, 1, 3, 23, 6, 0, 0), entity(4, 3, 1, 4, 0, 7, 0, 0), entity(4, 3, 1, 3, 0, 8, 0, 0),
         entity(4, 0, 1, 4, 0, 9, 48, 640), entity(4, 3, 1, 0, 87, 10, 0, 0),
         entity(4, 3, 1, 4, 0, 11, 599, 824), entity(4, 3, 1, 4, 0, 12, 2183, 296)]
o += struct.pack('>HH', 0, len(ents)) + b''.join(ents)


def sprite(slot, label, frames, anims):
    b = struct.pack('>xxbhB', slot, label, len(frames))
    b += b''.join(struct.pack('>hhBBbbB', *f) for f in frames)
    b += bytes([len(anims)]) + b''.join(bytes([len(a)]) + b''.join(bytes(p) for p in a) for a in anims)
    return b


sprites = [
    # player: flat boxes in the shirt colour of the palette picked at draw time; 88 animations
    sprite(-1, -1, [(0, 0, 10, 22, -5, -22, 0), (0, 0, 10, 21, -5, -21, 0)], [[(0, 4), (1, 4)]] * 88),
    # ball, with the trail animations 1-8
    sprite(-1, -1, [(0, 0, 5, 5, -2, -4, 22)], [[(0, 2)]] * 9),
    # goal, from /goal_new.png
    sprite(4, -1, [(0, 0, 24, 48, -12, -40, 0)], [[(0, 1)]]),
    # HUD icons, from the sheet labels[325] names
    sprite(1, 325, [(0, 0, 12, 12, -6, -6, 0), (12, 0, 8, 8, -4, -4, 0)], [[(0, 10), (1, 10)]] * 30),
    # crowd effect, banner and goal fronts: flat boxes
    sprite(-1, -1, [(0, 0, 16, 8, -8, -8, 4)], [[(0, 6)]]),
]
o += struct.pack('>H', len(sprites)) + b''.join(sprites)
write('/o.bin', o)

# --- array.bin: tips (none), team grid 4 x 24 (ids 0..71 row by row, row 3 empty), 72 map points,
# glyph widths of the two fonts, 8 directions scaled by 10000
grid = [[r * 24 + c if r < 3 else -1 for c in range(24)] for r in range(4)]
points = [[(i * 53) % 400 + 10, (i * 37) % 180 + 10] for i in range(72)]
angles = [[round(10000 * math.cos(k * math.pi / 4)), round(10000 * math.sin(k * math.pi / 4))] for k in range(8)]
tables = [b'\0',
          bytes([4]) + b''.join(bytes([24]) + bytes(v & 255 for v in row) for row in grid),
          bytes([72]) + b''.join(bytes([2]) + struct.pack('>hh', *p) for p in points),
          bytes([2]) + bytes([53]) + bytes([11] * 53) + bytes([53]) + bytes([6] * 53),
          bytes([8]) + b''.join(bytes([2]) + struct.pack('>hh', *a) for a in angles)]
starts, pos = [], 0
for t in tables[:-1]:
    pos += len(t)
    starts.append(pos)
array = struct.pack('>H', 4) + b''.join(struct.pack('>h', s) for s in starts) + b''.join(tables)
assert len(array) <= 1113
write('/array.bin', array)

# --- form.bin: formations of 67 bytes: a 7-character name, then ten outfield players of
# role, depth, side (from the centre line), attacking depth, defending depth and a spare byte
# (32-px units of the 1056 x 672 pitch; depth 0 is the own goal line)
lines = {'4-4-1-1': (4, 4, 1, 1), '4-3-2-1': (4, 3, 2, 1), '3-4-2-1': (3, 4, 2, 1), '4-2-3-1': (4, 2, 3, 1)}
form = bytes([len(lines)])
for name, counts in lines.items():
    rec = name.encode()
    for line, n in enumerate(counts):
        role = (1, 2, 2, 3)[line]
        for k in range(n):
            y = (k + 1) * 21 // (n + 1) - 10
            rec += bytes([role, 6 + line * 6, y & 255, 8 + line * 7, 4 + line * 5, 0])
    assert len(rec) == 67
    form += rec
write('/form.bin', form)

# --- db.bin: strength per team, 72 team rows, 72 x 16 player records, then the name pool
pool = b''.join(b'TEAM %02d' % (t + 1) for t in range(72)) + b''.join(b'PLAYER %02d' % (p + 1) for p in range(16))
db = bytes(40 + t % 50 for t in range(72))
for t in range(72):
    kit = [t % 12, (t + 5) % 12, (t + 7) % 12, (t + 3) % 12, (t + 8) % 12, (t + 1) % 12]
    db += struct.pack(">hb3s6bbhB", 7 * t, 7, b'T%02d' % (t + 1), *kit, t % len(lines), 1 + 16 * t, 0x1B)
roles = (0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 0, 1, 1, 2, 3)
for t in range(72):
    for p in range(16):
        db += struct.pack(">hbBBbb", 7 * 72 + 9 * p, 9, roles[p] | (p % 8) << 3 | (p % 4) << 6, 0x1B, p + 1, 0)
assert len(db) == 9288
db += pool
assert len(db) <= 17900
write('/db.bin', db)

# --- sounds: s.bin holds 11 tracks (MIDI in slots 6, 7 and 10, the others empty), mc.bin the music
tracks = [midi([72, 76]) if i in (6, 7) else midi([67, 72, 76, 79]) if i == 10 else b'' for i in range(11)]
offsets, pos = [], 4 + 12 * 4
for t in tracks + [b'']:
    offsets.append(pos)
    pos += len(t)
write('/s.bin', struct.pack('<i', 12) + b''.join(struct.pack('<i', o) for o in offsets) + b''.join(tracks))
mc = midi([60, 64, 67, 72, 67, 64, 60, 62, 65, 69, 74, 69, 65, 62])
assert len(mc) <= 5669
write('/mc.bin', mc)
