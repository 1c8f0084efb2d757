/*
 * Holds the settings bound under the mirage.environment prefix: the active profile, the reload
 * interval in milliseconds that drives the refresh timer, and the profiles with their stores. The
 * refresh interval starts at 5000 unless configuration supplies another value.
 */
package cc.melvilor.mirage.env.bind;

import java.util.List;

/**
 * 基础应用环境配置
 */
@ConfigurationProperties(prefix = EnvironmentProperties.KEY)
public class EnvironmentProperties {

    public static final String KEY = "mirage.environment";

    /**
     * 多环境配置 prefix，只可以配置一个
     */
    private String active;

    /**
     * 环境信息刷新间隔时间
     */
    private Long refresh = 5000L;

    /**
     * 配置文件源
     */
    private List<ProfilesProperties> profiles;

    public void setActive(String active) {
        this.active = active;
    }

    public void setRefresh(Long refresh) {
        this.refresh = refresh;
    }

    public void setProfiles(List<ProfilesProperties> profiles) {
        this.profiles = profiles;
    }

    public String getActive() {
        return active;
    }

    public Long getRefresh() {
        return refresh;
    }

    public List<ProfilesProperties> getProfiles() {
        return profiles;
    }

}
