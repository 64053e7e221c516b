/* Stand-in for the maker's HR base library: entity templates. */
package kd.hr.hbp.common.constants.newhismodel;

/** Templates an entity inherits; an entity naming none is on the common one. */
public enum EnumEntityTpl {
    COMMON_TPL("common");

    private final String number;

    EnumEntityTpl(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
