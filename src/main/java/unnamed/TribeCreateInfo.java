/*
 * Description of a group to create: name, description, member ids and tribe type. Only getters are
 * provided, but type is package-private, so code in this package can set it directly.
 */
package unnamed;

import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;

import java.util.List;

/**
 * <p>创建群信息</p>
 */
public class TribeCreateInfo {
    private String name;
    private String description;
    private List<String> memberIds;
    YWTribeType type;

    public List<String> getMemberIds() {
        return memberIds;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
    public YWTribeType getType() {
        return type;
    }
}
