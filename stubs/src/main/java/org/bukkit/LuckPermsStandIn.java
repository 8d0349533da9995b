package org.bukkit;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.event.EventBus;
import net.luckperms.api.event.user.UserDataRecalculateEvent;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;

// Stand-in for the LuckPerms plug-in and its service: one proxy handler answers, by method name, what LuckTab calls.
public class LuckPermsStandIn {
    private final Map<UUID, String> primaryGroups = new HashMap<>();
    private final List<Consumer<Object>> subscribers = new ArrayList<>();

    public LuckPerms getProvider() { return proxy(LuckPerms.class, null); }

    void setPrimaryGroup(UUID id, String group) { primaryGroups.put(id, group); }

    void changePrimaryGroup(UUID id, String group) {
        setPrimaryGroup(id, group);
        UserDataRecalculateEvent event = proxy(UserDataRecalculateEvent.class, id);
        subscribers.forEach(subscriber -> subscriber.accept(event));
    }

    @SuppressWarnings("unchecked")
    private <T> T proxy(Class<T> type, UUID id) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, method, args) ->
                switch (method.getName()) {
                    case "getUserManager" -> proxy(UserManager.class, null);
                    case "getEventBus" -> proxy(EventBus.class, null);
                    case "getUser" -> proxy(User.class, args == null ? id : (UUID) args[0]);
                    case "getUniqueId" -> id;
                    case "getPrimaryGroup" -> primaryGroups.get(id);
                    case "subscribe" -> {
                        subscribers.add((Consumer<Object>) args[2]);
                        yield null;
                    }
                    default -> throw new UnsupportedOperationException(method.getName());
                }));
    }
}
