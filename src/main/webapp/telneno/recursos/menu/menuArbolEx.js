/* Menú en árbol para Internet Explorer: carga el común, menuArbol.js, de la misma carpeta. */
(function () {
	var scripts = document.getElementsByTagName("script");
	var src = scripts[scripts.length - 1].src;
	document.write('<script type="text/javascript" src="' + src.replace(/menuArbolEx\.js.*$/, "menuArbol.js") + '"><\/script>');
})();
