package cn.dallevan.base.log;

/**
 * One business stat point: its id and the type (flow) it belongs to.
 */
public interface IStatData {

	int getBizId();

	int getBizType();
}
