package ad.config;

import com.elrozo.virtual.client.core.VirtualCore;
import com.welmetia.dualspace.dualspace.model.AppItemModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testing.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppRepositoryTest implements AppRepository.AppListListener {
    private final AppRepository repository = AppRepository.getInstance();
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.resetPreferences();
        Host.installApp("com.example.chat", "Chat", 1, false);
        Host.installApp("com.example.mail", "Mail", 1, false);
        Host.installApp("com.example.maps", "Maps", 1, false);
        // The load runs on this thread before the listener is added, so the initial load leaves
        // nothing in events.
        new AppRepository.AppRepositoryTask().run();
        repository.addListener(this);
    }

    @After
    public void tearDown() {
        repository.removeListener(this);
        for (String pkg : new String[]{"com.example.chat", "com.example.mail", "com.example.maps"}) {
            VirtualCore.get().uninstallPackage(pkg);
        }
    }

    @Test
    public void installingAddsTilesWithProgressThenFinishes() throws Exception {
        assertEquals(Arrays.asList("Chat", "Mail", "Maps"), names(repository.getAddableApps()));
        List<AppItemModel> picked = repository.getAddableApps().subList(0, 2);
        repository.install(picked);
        Host.await(() -> events.contains("changed:2"));
        // Progress comes once per picked package in the order given, then finished, then one
        // change carrying both new tiles.
        assertEquals(Arrays.asList("progress:com.example.chat", "progress:com.example.mail", "finished", "changed:2"), events);
        assertTrue(VirtualCore.get().isAppInstalled("com.example.mail"));
        assertTrue(repository.getItem(1).installed);
        assertEquals(Arrays.asList("Maps"), names(repository.getAddableApps()));
        // Only the two installed tiles at 0 and 1 are draggable; position 2 is not.
        assertTrue(repository.isDraggable(1));
        assertFalse(repository.isDraggable(2));
    }

    @Test
    public void theOrderSurvivesAFreshLoadAndRemovingDropsTheEngineCopy() throws Exception {
        repository.install(repository.getAddableApps());
        Host.await(() -> events.contains("finished"));
        // Chat, Mail, Maps becomes Mail, Maps, Chat. Removing position 0 then drops Mail and
        // leaves Maps, Chat, so position 2 is empty.
        repository.move(0, 2);
        repository.remove(0);
        assertFalse(VirtualCore.get().isAppInstalled("com.example.mail"));
        assertNull(repository.getItem(2));
        repository.persist();
        repository.flush();
        // Chat leaves the engine but stays in the saved list, so the reload keeps its tile and
        // marks it not installed.
        VirtualCore.get().uninstallPackage("com.example.chat");

        // A fresh load restores the persisted order rather than the install order.
        new AppRepository.AppRepositoryTask().run();
        assertEquals(Arrays.asList("Maps", "Chat"), names(repository.getApps()));
        assertTrue(repository.getItem(0).installed);
        assertFalse(repository.getItem(1).installed);
    }

    private static List<String> names(List<AppItemModel> items) {
        List<String> names = new ArrayList<>();
        for (AppItemModel item : items) {
            names.add(item.getName());
        }
        return names;
    }

    @Override
    public void onAppListChanged(List<AppItemModel> items) {
        events.add("changed:" + items.size());
    }

    @Override
    public void onInstallProgress(String pkgName) {
        events.add("progress:" + pkgName);
    }

    @Override
    public void onInstallFinished() {
        events.add("finished");
    }
}
