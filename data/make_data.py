#!/usr/bin/env python3
"""Writes the app's data files from words.txt (byte layouts: IndexedDataFile, DictSearcher).

- ../src/main/resources/dict/dat0..datN  the word book, split, flags 0x03 (index strings, group bytes)
- .microemulator/filesystem/b/MemoDict/dict.dat   one example sentence per word
- .microemulator/filesystem/b/MemoDict/voice.dat  26 letter clips (WAV), then per word a word
  clip and a meaning clip (AMR)
- ../src/main/resources/icon/*.PNG and ../src/main/resources/sound/*.wav

The clips are spoken by espeak-ng, resampled by ffmpeg and AMR-encoded by libopencore-amrnb
(Debian packages espeak-ng, ffmpeg, libopencore-amrnb0); only this script needs them.
Run it from this folder: python3 make_data.py
"""
import ctypes
import math
import os
import struct
import subprocess
import wave
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
RES = os.path.join(HERE, '..', 'src', 'main', 'resources')
CARD = os.path.join(HERE, '.microemulator', 'filesystem', 'b', 'MemoDict')

# phonetic glyphs of the app's 40-glyph table, byte 33 onwards
GLYPHS = 'abɔdefghijklmnəpθrstuvw()zæʌɛðʃʒŋ ˈ,ː;-ˌ'


def read_words():
    words = []
    for line in open(os.path.join(HERE, 'words.txt'), encoding='utf-8'):
        if line.startswith('#') or not line.strip():
            continue
        word, phonetic, groups, meaning, example = line.rstrip('\n').split('|')
        mask = 0
        for g in groups.split():
            mask |= 1 << (int(g) - 1)
        words.append((word, phonetic, mask, meaning.replace('\\n', '\n'), example))
    names = [w[0] for w in words]
    assert names == sorted(names), 'headwords must be sorted'
    return words


def encode_char(ch):
    cp = ord(ch)
    if 0 < cp < 0x80:
        return bytes([cp])
    if 0x80 <= cp <= 0x8FF:
        code = cp + 0x2700
    elif 0x2000 <= cp <= 0x26FF or 0x3000 <= cp <= 0x33FF or 0x4E00 <= cp <= 0x9FFF:
        code = cp
    elif 0xE700 <= cp <= 0xFFFF:
        code = cp - 0xE700 + 0x3400
    else:
        raise ValueError('cannot encode %r' % ch)
    return bytes([(code >> 8) + 0x60, code & 0xFF])


def entry_record(word, phonetic, meaning):
    out = bytearray([len(word)])
    for ch in word:
        out += encode_char(ch)
    for ch in phonetic:
        out.append(33 + GLYPHS.index(ch))
    out.append(0)
    for ch in meaning:
        out += encode_char(ch)
    out.append(0)
    return bytes(out)


def xor_record(text):
    out = bytearray()
    for i, ch in enumerate(text):
        out += struct.pack('<H', ord(ch) ^ (2 * i) ^ 0x7149)
    return bytes(out)


def block(records):
    table, pos = [], 2 * (len(records) + 1)
    for r in records:
        table.append(pos)
        pos += len(r)
    table.append(pos)
    assert pos <= 0xFFFF
    return struct.pack('<%dH' % len(table), *table) + b''.join(records)


def container(records, per_block, split, strings=None, raw=None):
    """Returns the header and the block bytes: one file per block when split, else one file."""
    groups = [records[i:i + per_block] for i in range(0, len(records), per_block)]
    blocks = [block(g) for g in groups]
    entries, limit, end = b'', 0, 0
    for k, g in enumerate(groups):
        limit += len(g)
        end += len(blocks[k])
        entries += struct.pack('<II', limit, len(blocks[k]) if split else end)
        if strings is not None:
            first = strings[k * per_block]
            entries += bytes([len(first)]) + b''.join(struct.pack('<H', ord(c)) for c in first)
    flags = (1 if strings is not None else 0) | (2 if raw is not None else 0)
    tail = bytes(raw) if raw is not None else b''
    size = 16 + len(entries) + len(tail)
    header = bytes([0, flags]) + struct.pack('<HI', len(groups), size) + bytes(8) + entries + tail
    return header, blocks


def write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def speak(text, voice):
    """espeak-ng speech as 8 kHz mono: (unsigned 8-bit WAV bytes, signed 16-bit samples)."""
    spoken = subprocess.run(['espeak-ng', '-v', voice, '--stdout', text], check=True,
                            capture_output=True).stdout
    convert = ['ffmpeg', '-loglevel', 'error', '-i', 'pipe:0', '-ar', '8000', '-ac', '1']
    wav = subprocess.run(convert + ['-acodec', 'pcm_u8', '-f', 'wav', 'pipe:1'], input=spoken,
                         check=True, capture_output=True).stdout
    pcm = subprocess.run(convert + ['-f', 's16le', 'pipe:1'], input=spoken, check=True,
                         capture_output=True).stdout
    return wav, pcm


def amr(pcm):
    """AMR-NB file (12.2 kbit/s) of 8 kHz signed 16-bit samples."""
    lib = ctypes.CDLL('libopencore-amrnb.so.0')
    lib.Encoder_Interface_init.restype = ctypes.c_void_p
    state = lib.Encoder_Interface_init(0)
    out, frame, buf = bytearray(b'#!AMR\n'), 320, (ctypes.c_ubyte * 64)()
    pcm += bytes(-len(pcm) % frame)
    for i in range(0, len(pcm), frame):
        samples = (ctypes.c_short * 160).from_buffer_copy(pcm[i:i + frame])
        n = lib.Encoder_Interface_Encode(ctypes.c_void_p(state), 7, samples, buf, 0)
        out += bytes(buf[:n])
    lib.Encoder_Interface_exit(ctypes.c_void_p(state))
    return bytes(out)


def tone(freqs, ms):
    """8 kHz unsigned 8-bit WAV of the given frequencies played one after another."""
    import io
    frames = bytearray()
    for f in freqs:
        n = 8000 * ms // 1000
        frames += bytes(int(128 + 90 * math.sin(2 * math.pi * f * t / 8000)) for t in range(n))
    buf = io.BytesIO()
    with wave.open(buf, 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(8000)
        w.writeframes(bytes(frames))
    return buf.getvalue()


def png(rgb, border):
    """16x16 icon: a filled square with a darker border."""
    rows = b''
    for y in range(16):
        row = b'\0'
        for x in range(16):
            row += bytes(border if x in (0, 15) or y in (0, 15) else rgb)
        rows += row
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 16, 16, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def main():
    words = read_words()
    records = [entry_record(w, p, m) for w, p, _, m, _ in words]
    header, blocks = container(records, 8, True, [w[0] for w in words], [w[2] for w in words])
    write(os.path.join(RES, 'dict', 'dat0'), header)
    for k, b in enumerate(blocks):
        write(os.path.join(RES, 'dict', 'dat%d' % (k + 1)), b)

    header, blocks = container([xor_record(w[4]) for w in words], 10, False)
    write(os.path.join(CARD, 'dict.dat'), header + b''.join(blocks))

    clips = [speak(chr(ord('a') + i), 'en')[0] for i in range(26)]
    for word, _, _, meaning, _ in words:
        clips.append(amr(speak(word, 'en')[1]))
        clips.append(amr(speak(meaning.split('\n')[0].split('. ', 1)[-1], 'cmn')[1]))
    header, blocks = container(clips, 1, False)
    write(os.path.join(CARD, 'voice.dat'), header + b''.join(blocks))

    write(os.path.join(RES, 'sound', 'click.wav'), tone([880, 1320], 80))
    write(os.path.join(RES, 'sound', 'wrong.wav'), tone([220], 250))
    colours = {'search': (80, 140, 220), 'dict': (60, 160, 90), 'memo': (230, 170, 40),
               'review': (200, 90, 60), 'option': (120, 120, 130), 'note': (240, 220, 120),
               'about': (90, 110, 200), 'dir': (240, 200, 80), 'file': (235, 235, 235)}
    for name, rgb in colours.items():
        write(os.path.join(RES, 'icon', name + '.PNG'), png(rgb, tuple(c // 2 for c in rgb)))


if __name__ == '__main__':
    main()
