package syrador.ad.cleantec;

/**
 * Material transfer screen (MainActivity.MostrarTrasladoMaterial: "traslado de surtido"). It is the
 * warehouse transfer screen under another name: MostrarCargaDescarga starts ActivityCargaDescarga
 * the same way (plain startActivity, no extras), and that screen builds, checks and sends the
 * almacén traspaso. It opens as a new transfer.
 */
public class TrasladoMaterialActivity extends ActivityCargaDescarga {
}
