/*
 * Robolectric tests check that the generated resource table, the manifest's application entry, the
 * themes and the network security configuration agree with each other. Each test reads resources
 * through the shared application Context. A helper resolves a theme attribute to the resource id
 * it points at. The network test collects certificate sources from the config XML and then parses
 * the local CA file.
 */
package py.com.abcsystem.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
  private final Context app = RuntimeEnvironment.getApplication();

  @Test
  public void everyIdOfRNamesItsOwnResource() throws Exception {
    var res = app.getResources();
    for (var type : R.class.getDeclaredClasses()) {
      for (var field : type.getFields()) {
        // R's nested classes hold static int fields, so the field value is read with a null
        // instance; each class's simple name must equal the resource type name.
        int id = field.getInt(null);
        assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
        assertEquals(field.getName(), res.getResourceEntryName(id));
      }
    }
    assertEquals(8081, res.getInteger(R.integer.react_native_dev_server_port));
  }

  @Test
  public void appTakesLabelIconsThemeAndNetworkConfigFromR() {
    var info = app.getApplicationInfo();
    assertEquals("ABC", info.loadLabel(app.getPackageManager()).toString());
    assertEquals(R.mipmap.ic_launcher, info.icon);
    assertEquals(R.style.AppTheme, info.theme);
    assertEquals(R.xml.abc_rede, info.networkSecurityConfigRes);
  }

  private int reference(int theme, int attr) {
    var value = new TypedValue();
    // With resolveRefs false, data holds the referenced resource id, not the colour or drawable it
    // leads to; the assertion fails when the theme lacks the attribute.
    assertTrue(new ContextThemeWrapper(app, theme).getTheme().resolveAttribute(attr, value, false));
    return value.data;
  }

  @Test
  public void themesHoldTheirColoursStylesAndDrawables() {
    assertEquals(R.color.colorPrimary, reference(R.style.AppTheme, android.R.attr.colorPrimary));
    assertEquals(R.style.ResetEditText, reference(R.style.AppTheme, android.R.attr.editTextStyle));
    var edit = app.obtainStyledAttributes(R.style.ResetEditText, new int[] {android.R.attr.background});
    assertEquals(R.drawable.rn_edit_text_material, edit.getResourceId(0, 0));
    int splash = R.style.Theme_App_SplashScreen;
    assertEquals(R.color.splashscreen_background, reference(splash, android.R.attr.windowBackground));
    assertEquals(R.drawable.splashscreen_logo,
        reference(splash, android.R.attr.windowSplashScreenAnimatedIcon));
  }

  @Test
  public void networkConfigTrustsSystemAndLocalCa() throws Exception {
    var xml = app.getResources().getXml(R.xml.abc_rede);
    List<String> sources = new ArrayList<>();
    for (int event; (event = xml.next()) != XmlPullParser.END_DOCUMENT; ) {
      if (event == XmlPullParser.START_TAG && xml.getName().equals("certificates")) {
        // A literal src such as "system" is not a reference, so the default 0 comes back and the
        // raw text is kept. References are stored as "@" plus the id to compare with R.raw.
        int id = xml.getAttributeResourceValue(null, "src", 0);
        sources.add(id == 0 ? xml.getAttributeValue(null, "src") : "@" + id);
      }
    }
    assertEquals(List.of("system", "@" + R.raw.abc_local_ca), sources);
    var ca = (X509Certificate) CertificateFactory.getInstance("X.509")
        .generateCertificate(app.getResources().openRawResource(R.raw.abc_local_ca));
    // getBasicConstraints returns -1 for a non-CA certificate and the path length limit otherwise,
    // so any value of 0 or more marks a CA.
    assertTrue(ca.getBasicConstraints() >= 0);
  }
}
