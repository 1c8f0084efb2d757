/*
 * Describes one profile: an id that tells it apart from other profiles, and the list of stores it
 * reads from. Nothing here checks that the id is unique.
 */
package cc.melvilor.mirage.env.bind;

import java.util.List;

/**
 * 多区域配置属性信息
 */
public class ProfilesProperties {

    /**
     * 唯一标识此配置文件源的标识，用来区分不同配置源，不可重复
     */
    private String id;

    /**
     * 配置文件仓库源
     */
    private List<ProfilesStoresProperties> stores;

    public void setId(String id) {
        this.id = id;
    }

    public void setStores(List<ProfilesStoresProperties> stores) {
        this.stores = stores;
    }

    public String getId() {
        return id;
    }

    public List<ProfilesStoresProperties> getStores() {
        return stores;
    }

}
