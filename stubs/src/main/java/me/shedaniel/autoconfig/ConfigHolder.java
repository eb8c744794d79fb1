/* Stand-in for AutoConfig's ConfigHolder: a registered config. */
package me.shedaniel.autoconfig;

public interface ConfigHolder<T extends ConfigData> {
    T getConfig();

    void save();
}
