from weather.forecast import forecast


def test_three_days():
    assert len(forecast("Paris")) == 3
