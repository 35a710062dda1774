# Placeholder art for the replacement web server (stubs/server): writes the small PNGs its
# dados.json names, each one solid shape of one colour on white. Run: python3 gerar.py
import struct, zlib

def png(nome, w, h, forma, cor):
	def dentro(x, y):
		u, v = (x + .5) / w, (y + .5) / h
		if forma == 'circulo': return (u - .5) ** 2 + (v - .5) ** 2 < .16
		if forma == 'quadrado': return .15 < u < .85 and .15 < v < .85
		if forma == 'triangulo': return v > .15 and v < .85 and abs(u - .5) < (v - .15) * .7
		if forma == 'losango': return abs(u - .5) + abs(v - .5) < .38
		return .1 < v < .9  # faixa
	linhas = b''.join(b'\0' + b''.join(bytes(cor) if dentro(x, y) else b'\xff\xff\xff' for x in range(w)) for y in range(h))
	bloco = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
	with open(nome, 'wb') as f:
		f.write(b'\x89PNG\r\n\x1a\n' + bloco(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
			+ bloco(b'IDAT', zlib.compress(linhas, 9)) + bloco(b'IEND', b''))

# VIPs and Facebook accounts: circles; partners: squares, their banners: wide bands;
# offers: triangles; prizes: diamonds; posts: wide bands.
for nome, forma, cor in [
		('vip-ana', 'circulo', (220, 60, 120)), ('vip-carla', 'circulo', (240, 150, 30)),
		('vip-diego', 'circulo', (90, 90, 90)), ('vip-elisa', 'circulo', (130, 70, 200)),
		('fb-fabio', 'circulo', (40, 90, 200)), ('fb-elisa', 'circulo', (70, 130, 230)),
		('emp-cafe', 'quadrado', (120, 70, 30)), ('emp-pizza', 'quadrado', (200, 40, 30)),
		('emp-livraria', 'quadrado', (30, 110, 60)), ('emp-academia', 'quadrado', (230, 120, 0)),
		('emp-tech', 'quadrado', (20, 20, 120)), ('emp-gelato', 'quadrado', (240, 130, 170)),
		('emp-cinema', 'quadrado', (100, 20, 90)), ('of-cinema', 'triangulo', (140, 40, 130)),
		('pr-rodizio', 'losango', (210, 30, 30)),
		('of-cafe', 'triangulo', (150, 90, 40)), ('of-pizza', 'triangulo', (230, 70, 50)),
		('of-livro', 'triangulo', (50, 150, 80)), ('of-tech', 'triangulo', (50, 50, 170)),
		('of-gelato', 'triangulo', (250, 160, 190)),
		('pr-bike', 'losango', (0, 150, 150)), ('pr-fone', 'losango', (40, 40, 40)),
		('pr-viagem', 'losango', (0, 120, 220)), ('pr-cesta', 'losango', (180, 140, 20))]:
	png(nome + '.png', 96, 96, forma, cor)
# Rewarded-visit places: circles in their partner's colour.
for nome, cor in [('visita-cafe', (120, 70, 30)), ('visita-pizza', (200, 40, 30)), ('visita-gelato', (240, 130, 170))]:
	png(nome + '.png', 96, 96, 'circulo', cor)
for nome, cor in [('banner-cafe', (120, 70, 30)), ('banner-pizza', (200, 40, 30)),
		('banner-livraria', (30, 110, 60)), ('banner-academia', (230, 120, 0)),
		('banner-tech', (20, 20, 120)), ('banner-gelato', (240, 130, 170)), ('banner-cinema', (100, 20, 90)),
		('post-cafe', (160, 110, 60)), ('post-livros', (60, 140, 90)), ('post-gelato', (250, 180, 200))]:
	png(nome + '.png', 192, 96, 'faixa', cor)
