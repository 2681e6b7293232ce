/*
 * Covers merging in the security model. Roles added twice under the same procedure and id are
 * fused, with their elements united. Per-unit permissions combine into a merged copy that leaves
 * the originals untouched. Units are keyed by id, so adding one again replaces its permissions.
 * Null input is rejected with a DefinicionSeguridadlException. It also checks that an actuation
 * with no procedure is returned for a null procedure lookup.
 */
package Telneno.Infra.Seguridad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

public class PermisosTest {

	private static Rol rol(String procedimiento, String id, String... elementos) throws Exception {
		Rol rol = new Rol();
		rol.setProcedimiento(procedimiento);
		rol.setIdRol(id);
		for (String idElemento : elementos) {
			Elemento e = new Elemento();
			e.setId(idElemento);
			rol.addElemento(e);
		}
		return rol;
	}

	private static UnidadOrganica unidad(String id) {
		UnidadOrganica u = new UnidadOrganica();
		u.setId(id);
		return u;
	}

	@Test
	public void permisosFusionanLosRolesRepetidos() throws Exception {
		Permisos permisos = new Permisos();
		permisos.addRol(rol("nominas", "gestor", "e1", "e2"));
		permisos.addRol(rol("nominas", "gestor", "e2", "e3"));
		permisos.addRol(rol("nominas", Rol.ROL_PUBLICO));
		permisos.addRol(rol("viajes", "gestor"));

		// The three roles are nominas/gestor (added twice but fused), nominas/public and
		// viajes/gestor.
		assertEquals(3, permisos.getRoles().size());
		Rol gestor = permisos.getRol("nominas", "gestor");
		// The union of {e1,e2} and {e2,e3}: e2 is counted once, giving three elements.
		assertEquals(3, gestor.getElementos().size());
		assertNotNull(gestor.getElemento("e3"));
		assertNull(permisos.getRol("viajes", "consulta"));
		assertEquals(new TreeSet<String>(Arrays.asList("nominas", "viajes")),
				new TreeSet<String>(permisos.getProcedimientos()));
		// nominas holds both the gestor role and the public role.
		assertEquals(2, permisos.getRoles("nominas").size());
		try {
			permisos.addRol(rol("nominas", null));
			fail("debía rechazar el rol");
		} catch (DefinicionSeguridadlException e) {
			assertEquals("Rol, procedimiento o identificador nulo.", e.getMessage());
		}
	}

	@Test
	public void asignacionesPorUnidadYTotales() throws Exception {
		Permisos centro = new Permisos();
		centro.addRol(rol("nominas", "gestor", "e1"));
		Permisos delegacion = new Permisos();
		delegacion.addRol(rol("nominas", "gestor", "e2"));
		Rol consulta = rol("viajes", "consulta");
		UnidadOrganica restringida = unidad("U9");
		restringida.setSignificativa(unidad("U0"));
		consulta.addElemento(restringida);
		delegacion.addRol(consulta);

		Asignaciones asignaciones = new Asignaciones();
		asignaciones.addUnidadOrganica(unidad("U1"), centro);
		asignaciones.addUnidadOrganica(unidad("U2"), delegacion);
		assertEquals(2, asignaciones.getUnidadesOrganicas().size());
		// The code is set on centro's element after the assignment, and it still appears in the
		// merged result checked below.
		centro.getRol("nominas", "gestor").getElemento("e1").setCodigoDirectorioComun("A01002820");
		UnidadOrganica u1 = asignaciones.getUnidadOrganicaById("U1");
		assertEquals(centro, asignaciones.getPermisos(u1));

		Permisos todos = asignaciones.getPermisos();
		assertEquals(2, todos.getRoles().size());
		assertEquals(2, todos.getRol("nominas", "gestor").getElementos().size());
		assertEquals("A01002820", todos.getRol("nominas", "gestor").getElemento("e1").getCodigoDirectorioComun());
		// Merging copied centro's role instead of adding e2 to it, so centro still has one
		// element.
		assertEquals(1, centro.getRol("nominas", "gestor").getElementos().size());
		Elemento copia = todos.getRol("viajes", "consulta").getElemento("U9");
		// The merged copy keeps the UnidadOrganica subtype and its significativa link.
		assertEquals("U0", ((UnidadOrganica) copia).getSignificativa().getId());

		// A new unit object with the existing id U1 replaces the earlier assignment. The count
		// stays at 2, and lookups through the old u1 object now return delegacion.
		asignaciones.addUnidadOrganica(unidad("U1"), delegacion);
		assertEquals(2, asignaciones.getUnidadesOrganicas().size());
		assertEquals(delegacion, asignaciones.getPermisos(u1));
		try {
			asignaciones.addUnidadOrganica(null, null);
			fail("debía rechazar la asignación");
		} catch (DefinicionSeguridadlException e) {
			assertEquals("Unidad Organica y Permisos son ambos nulos", e.getMessage());
		}
	}

	@Test
	public void actuacionSinProcedimiento() {
		Actuacion general = new Actuacion();
		general.setTipoActuacion(Actuacion.tipoActuacion_EN_SU_NOMBRE);
		Actuaciones actuaciones = new Actuaciones();
		actuaciones.addActuacion(general);
		assertEquals(general, actuaciones.getActuacion(null));
	}
}
