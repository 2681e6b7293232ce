/*
 * Pizarra vertical de Telneno.Recursos.Ticker.TickerVertical: la página fija los globales y
 * contenidosTicker[], y llama a ticker(), que pinta la pizarra donde está la llamada y muestra
 * los mensajes por turno: cada uno entra desde abajo (en velocidadDentroTicker ms), se queda
 * quieto unos segundos y sale por arriba (en velocidadFueraTicker ms).
 */
var anchoTicker = 200, altoTicker = 100, colorFondoTicker = "#ffffff", imagenFondoTicker = "";
var anchoBordeTicker = 1, colorBordeTicker = "#000000", velocidadDentroTicker = 1000, velocidadFueraTicker = 1000;
var contenidosTicker = [];
var pausaTicker = 3000, pasoTicker = 20;

function ticker() {
	var id = "tickerVertical" + document.getElementsByTagName("div").length;
	document.write('<div id="' + id + '" style="position:relative; overflow:hidden; width:' + anchoTicker + 'px; height:'
		+ altoTicker + 'px; background-color:' + colorFondoTicker
		+ (imagenFondoTicker ? '; background-image:url(' + imagenFondoTicker + ')' : '')
		+ '; border:' + anchoBordeTicker + 'px solid ' + colorBordeTicker + '"><div class="mensajeTicker"'
		+ ' style="position:absolute; left:0; width:100%; top:' + altoTicker + 'px"></div></div>');
	var caja = document.getElementById(id).firstChild;
	var mensajes = contenidosTicker.slice(0);
	var actual = 0;
	if (mensajes.length == 0) return;

	/* Mueve el mensaje de la posición desde a hasta en la duración dada y sigue con despues */
	function mueve(desde, hasta, duracion, despues) {
		var pasos = Math.max(1, Math.round(duracion / pasoTicker)), paso = 0;
		var reloj = setInterval(function () {
			paso++;
			caja.style.top = Math.round(desde + (hasta - desde) * paso / pasos) + "px";
			if (paso >= pasos) {
				clearInterval(reloj);
				despues();
			}
		}, pasoTicker);
	}

	function muestra() {
		caja.innerHTML = mensajes[actual];
		caja.style.top = altoTicker + "px";
		mueve(altoTicker, 0, velocidadDentroTicker, function () {
			setTimeout(function () {
				mueve(0, -altoTicker, velocidadFueraTicker, function () {
					actual = (actual + 1) % mensajes.length;
					muestra();
				});
			}, pausaTicker);
		});
	}
	muestra();
}
