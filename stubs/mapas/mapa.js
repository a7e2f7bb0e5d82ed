/*
 * STAND-IN of the maps service that the POS's map page (MapView's map.html) loads: no part of the program.
 * A plain map drawn in SVG with a geocoder computed from the address itself: "STREET NUMBER, TOWN, PROVINCE"
 * places the town by its name, the street on a line of the town's grid of 100 m blocks (its name picks the
 * line and whether it runs east-west or north-south) and the number along it (100 numbers a block). A click
 * gives back the nearest street already placed and the number there. The markers and their information are
 * also listed beside the map. ./pos.sh serves it on http://localhost:18068/.
 */
function Mapa(div) {
	var ns = 'http://www.w3.org/2000/svg', calles = [], mapa = this;
	div.style.display = 'flex';
	var svg = document.createElementNS(ns, 'svg'), lista = document.createElement('div');
	svg.style.flex = '1'; svg.style.background = '#eef2e6';
	lista.style.cssText = 'width:30%;overflow:auto;font:13px sans-serif;padding:4px;border-left:1px solid #999';
	lista.innerHTML = '<b>Marcas</b>';
	div.appendChild(svg); div.appendChild(lista);
	var fondo = nuevo('g', {}), capa = nuevo('g', {});
	svg.appendChild(fondo); svg.appendChild(capa);

	function nuevo(tipo, atributos) {
		var e = document.createElementNS(ns, tipo);
		for (var a in atributos) e.setAttribute(a, atributos[a]);
		return e;
	}
	function hash(texto) {
		var h = 7;
		for (var i = 0; i < texto.length; i++) h = (h * 31 + texto.charCodeAt(i)) % 1000003;
		return h;
	}
	function ver(x, y, ancho) { svg.setAttribute('viewBox', (x - ancho / 2) + ' ' + (y - ancho / 2) + ' ' + ancho + ' ' + ancho); }

	this.ubicar = function (direccion) {
		var partes = (direccion || '').toUpperCase().split(','), m = partes[0].trim().match(/^(.*?)\s*(\d*)$/);
		var ciudad = partes.slice(1).join(',').trim(), calle = m[1], numero = parseInt(m[2] || '0', 10);
		var h = hash(ciudad), ox = (h % 100) * 10000, oy = (Math.floor(h / 100) % 100) * 10000;
		var hc = hash(calle), vertical = hc % 2 == 1, linea = (hc % 41 - 20) * 100;
		var c = { nombre: calle, ciudad: ciudad, vertical: vertical, x: vertical ? ox + linea : ox, y: vertical ? oy : oy + linea };
		if (!calles.some(function (o) { return o.nombre == c.nombre && o.ciudad == c.ciudad; })) {
			calles.push(c);
			fondo.appendChild(nuevo('line', { x1: vertical ? c.x : c.x - 20000, y1: vertical ? c.y - 20000 : c.y,
				x2: vertical ? c.x : c.x + 20000, y2: vertical ? c.y + 20000 : c.y, stroke: '#bbb', 'stroke-width': 12 }));
					}
		var p = { x: vertical ? c.x : c.x + numero, y: vertical ? c.y - numero : c.y, direccion: direccion };
		var rotulo = nuevo('text', { x: p.x + 10, y: p.y - 12, 'font-size': 24, fill: '#777' });
		rotulo.textContent = calle + ' ' + numero;
		fondo.appendChild(rotulo);
		return p;
	};
	this.direccion = function (p) {
		var mejor = null, distancia = Infinity;
		calles.forEach(function (c) {
			var d = c.vertical ? Math.abs(p.x - c.x) : Math.abs(p.y - c.y);
			if (d < distancia) { distancia = d; mejor = c; }
		});
		if (!mejor) return { texto: '', completa: '' };
		var numero = Math.max(0, Math.round(mejor.vertical ? mejor.y - p.y : p.x - mejor.x));
		var texto = mejor.nombre + ' ' + numero;
		return { texto: texto, completa: mejor.ciudad ? texto + ', ' + mejor.ciudad : texto };
	};
	this.marca = function (p, info, icono) {
		var color = /(\w+)-dot\.png/.exec(icono || '');
		var g = nuevo('g', {}), texto = document.createElement('div');
		texto.innerHTML = info || '';
		g.appendChild(nuevo('circle', { cx: p.x, cy: p.y, r: 25, fill: color ? color[1] : 'red', stroke: '#000' }));
		var rotulo = nuevo('text', { x: p.x + 30, y: p.y + 12, 'font-size': 36 });
		rotulo.textContent = texto.firstChild ? texto.firstChild.textContent : '';
		g.appendChild(rotulo);
		capa.appendChild(g);
		var item = document.createElement('p');
		item.innerHTML = info || p.direccion;
		lista.appendChild(item);
		return { punto: p, partes: [g, item] };
	};
	this.area = function () {
		var poligono = nuevo('polygon', { fill: 'rgba(0,0,255,0.2)', stroke: 'blue' }), puntos = [];
		capa.insertBefore(poligono, capa.firstChild);
		return { partes: [poligono], agregar: function (p) {
			puntos.push(p.x + ',' + p.y);
			poligono.setAttribute('points', puntos.join(' '));
		} };
	};
	this.quitar = function (objeto) {
		objeto.partes.forEach(function (e) { e.parentNode.removeChild(e); });
	};
	this.centrar = function (p) { ver(p.x, p.y, 1500); };
	this.encuadrar = function (puntos) {
		if (!puntos.length) return;
		var xs = puntos.map(function (p) { return p.x; }), ys = puntos.map(function (p) { return p.y; });
		var x0 = Math.min.apply(null, xs), x1 = Math.max.apply(null, xs), y0 = Math.min.apply(null, ys), y1 = Math.max.apply(null, ys);
		ver((x0 + x1) / 2, (y0 + y1) / 2, Math.max(x1 - x0, y1 - y0, 1000) * 1.4);
	};
	this.alHacerClick = function (funcion) {
		svg.addEventListener('click', function (e) {
			var p = svg.createSVGPoint();
			p.x = e.clientX; p.y = e.clientY;
			funcion(p.matrixTransform(svg.getScreenCTM().inverse()));
		});
	};
	ver(0, 0, 1500);
}
