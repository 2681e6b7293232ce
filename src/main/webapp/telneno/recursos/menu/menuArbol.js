/*
 * Menú en árbol de Telneno.Recursos.Menu.MenuArbol.
 * La página que genera MenuArbol define el árbol con gFld, insFld, insDoc y gLnk, lo registra
 * con initializeDocument, abre nodos con clickOnNode y lo pinta al cargarse con inicMenu().
 */
var USETEXTLINKS = 0, USEFOLDERASNODE = 0, BUSCAR = 0, CERRAR = 0;
var textoFinBusqueda = "No hay m\u00e1s coincidencias", textoBusquedaNoEncontrada = "No se ha encontrado el texto";
var textoBusquedaVacia = "Escriba el texto a buscar";
var altImagenContraer = "Ocultar el men\u00fa", altImagenExpandir = "Mostrar el men\u00fa";
var altImagenBuscar = "Buscar", altCajaBuscar = "Texto a buscar", textoCajaBuscar = "";
var sizeCajaTextoBuscar = 15, anchoImagenCerrar = 16, altoImagenCerrar = 16, anchoImagenBuscar = 16, altoImagenBuscar = 16;
var buscarSiempreVisible = false, buscarFlotante = true;
var nodo = [], servicios = [], abierto = [], cerrado = [], documento = [];
for (var nI = 0; nI < 8; nI++) nodo[nI] = new Image(16, 22);
for (nI = 0; nI < 3; nI++) servicios[nI] = new Image(16, 16);

var menuRaiz = null, menuCabecera = null, menuNodos = [], menuEncontrado = -1, menuPanel = null, menuTextoBuscado = "";

/* Carpeta: descripción, texto alternativo, iconos abierta/cerrada, texto del icono y enlace opcional */
function gFld(desc, altDesc, iconAbierto, iconCerrado, iconAltDesc, href) {
	return { carpeta: true, desc: desc, altDesc: altDesc, iconAbierto: iconAbierto, iconCerrado: iconCerrado,
		iconAltDesc: iconAltDesc, href: href, hijos: [], abierta: false };
}

/* Documento: destino (-1 menú, 0 contenido, 1 padre, 2 ventana, 3 top), local (1) o externo (0) */
function gLnk(destino, local, desc, altDesc, icon, iconAltDesc, href, ventana, datosVentana) {
	return { carpeta: false, destino: destino, local: local, desc: desc, altDesc: altDesc, icon: icon,
		iconAltDesc: iconAltDesc, href: (local ? "" : "http://") + href, ventana: ventana, datosVentana: datosVentana };
}

function insFld(padre, carpeta) { padre.hijos.push(carpeta); return carpeta; }

function insDoc(padre, doc) { padre.hijos.push(doc); return doc; }

/* Numera los nodos en el orden en que los cuenta MenuArbol (la raíz es el 0) */
function initializeDocument(raiz, cabecera) {
	menuRaiz = raiz;
	menuCabecera = cabecera || null;
	menuNodos = [];
	(function numera(n, padre) {
		n.id = menuNodos.length;
		n.padre = padre;
		menuNodos.push(n);
		if (n.carpeta) for (var i = 0; i < n.hijos.length; i++) numera(n.hijos[i], n);
	})(raiz, null);
	raiz.abierta = true;
}

/* Abre o cierra la carpeta del nodo indicado */
function clickOnNode(id) {
	var n = menuNodos[id];
	if (n && n.carpeta) {
		n.abierta = !n.abierta;
		pintaArbol();
	}
	return false;
}

function destinoDoc(doc) {
	switch (doc.destino) {
		case -1: return "_self";
		case 0: return "contenido";
		case 1: return "_parent";
		case 3: return "_top";
		default: return doc.ventana ? doc.ventana : "_blank";
	}
}

function abreDoc(doc) {
	if (doc.destino == 2 && doc.datosVentana) {
		window.open(doc.href, destinoDoc(doc), doc.datosVentana);
		return false;
	}
	return true;
}

function imagen(src, alt) {
	var img = document.createElement("img");
	img.src = src;
	img.alt = alt || "";
	img.title = alt || "";
	return img;
}

/* Pinta una fila por nodo visible: líneas de los niveles, conector, icono y texto */
function pintaNodo(lista, n, lineas, ultimo) {
	var fila = document.createElement("div");
	fila.className = "nodoArbol" + (n.id == menuEncontrado ? " encontrado" : "");
	fila.id = "nodoArbol" + n.id;
	for (var i = 0; i < lineas.length; i++) fila.appendChild(imagen(lineas[i] ? nodo[1].src : nodo[0].src));
	if (n.padre) {
		var conector = n.carpeta ? (ultimo ? (n.abierta ? nodo[7] : nodo[6]) : (n.abierta ? nodo[4] : nodo[3]))
			: (ultimo ? nodo[5] : nodo[2]);
		var img = imagen(conector.src);
		if (n.carpeta) img.onclick = function () { return clickOnNode(n.id); };
		fila.appendChild(img);
	}
	var icono = imagen(n.carpeta ? (n.abierta ? n.iconAbierto : n.iconCerrado) : n.icon, n.iconAltDesc);
	var texto = document.createElement(n.carpeta && !n.href ? "span" : "a");
	texto.innerHTML = n.desc;
	texto.title = n.altDesc;
	if (n.carpeta) {
		icono.onclick = function () { return clickOnNode(n.id); };
		if (n.href) {
			texto.href = n.href;
			texto.target = "contenido";
		}
		if (USEFOLDERASNODE) texto.onclick = function () { return clickOnNode(n.id); };
		else if (USETEXTLINKS || !n.href) texto.onclick = function () { clickOnNode(n.id); return !!n.href; };
	} else {
		texto.href = n.href;
		texto.target = destinoDoc(n);
		texto.onclick = function () { return abreDoc(n); };
	}
	fila.appendChild(icono);
	fila.appendChild(texto);
	lista.appendChild(fila);
	if (n.carpeta && n.abierta) {
		var sub = n.padre ? lineas.concat([!ultimo]) : lineas;
		for (i = 0; i < n.hijos.length; i++) pintaNodo(lista, n.hijos[i], sub, i == n.hijos.length - 1);
	}
}

function pintaArbol() {
	var arbol = document.getElementById("arbolMenu");
	if (!arbol) return;
	arbol.innerHTML = "";
	pintaNodo(arbol, menuRaiz, [], true);
}

/* Busca el siguiente nodo cuyo texto contiene el de la caja, abre sus carpetas y lo resalta */
function buscar() {
	var texto = document.getElementById("cajaBuscar").value.toLowerCase();
	if (!texto) {
		alert(textoBusquedaVacia);
		return false;
	}
	if (texto != menuTextoBuscado) menuEncontrado = -1;
	menuTextoBuscado = texto;
	for (var i = menuEncontrado + 1; i < menuNodos.length; i++) {
		var div = document.createElement("div");
		div.innerHTML = menuNodos[i].desc;
		if ((div.textContent || div.innerText).toLowerCase().indexOf(texto) >= 0) {
			menuEncontrado = i;
			for (var p = menuNodos[i].padre; p; p = p.padre) p.abierta = true;
			pintaArbol();
			return false;
		}
	}
	alert(menuEncontrado < 0 ? textoBusquedaNoEncontrada : textoFinBusqueda);
	menuEncontrado = -1;
	pintaArbol();
	return false;
}

function cerrarMenu() {
	var visible = menuPanel.style.display != "none";
	menuPanel.style.display = visible ? "none" : "";
	var img = document.getElementById("imagenCerrar");
	img.src = visible ? servicios[1].src : servicios[0].src;
	img.alt = img.title = visible ? altImagenExpandir : altImagenContraer;
	return false;
}

/* Al cargar la página: cabecera, botón de cerrar, caja de búsqueda y árbol */
function inicMenu() {
	var menu = document.createElement("div");
	menu.id = "menuArbol";
	if (CERRAR) {
		var cerrar = imagen(servicios[0].src, altImagenContraer);
		cerrar.id = "imagenCerrar";
		cerrar.width = anchoImagenCerrar;
		cerrar.height = altoImagenCerrar;
		cerrar.onclick = cerrarMenu;
		menu.appendChild(cerrar);
	}
	menuPanel = document.createElement("div");
	if (menuCabecera) menuPanel.innerHTML = menuCabecera;
	if (BUSCAR) {
		var form = document.createElement("form");
		form.className = "buscarMenu" + (buscarFlotante ? " flotante" : "");
		form.onsubmit = buscar;
		var caja = document.createElement("input");
		caja.id = "cajaBuscar";
		caja.size = sizeCajaTextoBuscar;
		caja.value = textoCajaBuscar;
		caja.title = altCajaBuscar;
		var boton = imagen(servicios[2].src, altImagenBuscar);
		boton.id = "botonBuscar";
		boton.width = anchoImagenBuscar;
		boton.height = altoImagenBuscar;
		boton.onclick = buscar;
		form.appendChild(caja);
		form.appendChild(boton);
		(buscarSiempreVisible ? menu : menuPanel).appendChild(form);
	}
	var arbol = document.createElement("div");
	arbol.id = "arbolMenu";
	menuPanel.appendChild(arbol);
	menu.appendChild(menuPanel);
	document.body.appendChild(menu);
	pintaArbol();
}
